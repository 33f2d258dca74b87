// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/** Any entity: position, velocity, name, flags, tags, persistent data and metadata. */
public class EntityImpl implements Entity {
	protected final StandinServer server;
	private final int id;
	private final UUID uuid;
	private final EntityType type;
	protected WorldImpl world;
	protected Location location;
	private Vector velocity = new Vector();
	private String customName;
	private boolean nameVisible, invulnerable, gravity = true, glowing;
	protected boolean valid = true;
	private final Set<String> tags = new LinkedHashSet<>();
	private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
	private final PdcImpl pdc = new PdcImpl();

	public EntityImpl(StandinServer server, EntityType type, UUID uuid, Location loc) {
		this.server = server;
		this.id = server.nextEntityId();
		this.uuid = uuid == null ? UUID.randomUUID() : uuid;
		this.type = type;
		this.world = (WorldImpl) loc.getWorld();
		this.location = loc.clone();
	}

	@Override public int getEntityId() { return id; }
	@Override public UUID getUniqueId() { return uuid; }
	@Override public EntityType getType() { return type; }
	@Override public String getName() { return customName != null ? customName : defaultName(); }
	protected String defaultName() {
		String n = type.name().toLowerCase(Locale.ROOT).replace('_', ' ');
		return Character.toUpperCase(n.charAt(0)) + n.substring(1);
	}
	@Override public Location getLocation() { return location.clone(); }
	@Override public World getWorld() { return world; }

	/** Moves without events (what the server itself does). */
	public void setLocation(Location loc) {
		WorldImpl to = (WorldImpl) loc.getWorld();
		if (to != world) {
			world.removeEntity(this);
			world = to;
			to.addEntity(this);
		}
		location = loc.clone();
	}

	@Override public boolean teleport(Location loc) {
		if (!valid || loc == null || loc.getWorld() == null) return false;
		setLocation(loc);
		return true;
	}
	@Override public Vector getVelocity() { return velocity.clone(); }
	@Override public void setVelocity(Vector v) { velocity = v.clone(); }

	/**
	 * Fall distance, like persistence and silence below, is ignored here; a server stores each of
	 * them.
	 */
	@Override public void setFallDistance(float d) {}

	/**
	 * Worked out from the block just under the feet instead of kept as a flag: at y 64.0 the check
	 * reads block 63, so standing on a solid block counts.
	 */
	@Override public boolean isOnGround() {
		return world.getType(location.getBlockX(), (int) Math.floor(location.getY() - 0.01), location.getBlockZ()).isSolid();
	}

	@Override public void remove() {
		if (!valid) return;
		valid = false;
		world.removeEntity(this);
		server.forgetEntity(this);
	}
	@Override public boolean isValid() { return valid; }
	@Override public boolean isDead() { return !valid; }
	@Override public String getCustomName() { return customName; }
	@Override public void setCustomName(String n) { customName = n; }
	@Override public boolean isCustomNameVisible() { return nameVisible; }
	@Override public void setCustomNameVisible(boolean f) { nameVisible = f; }
	@Override public boolean isInvulnerable() { return invulnerable; }
	@Override public void setInvulnerable(boolean f) { invulnerable = f; }
	@Override public void setPersistent(boolean f) {}
	@Override public boolean hasGravity() { return gravity; }
	@Override public void setGravity(boolean f) { gravity = f; }
	@Override public boolean isGlowing() { return glowing; }
	@Override public void setGlowing(boolean f) { glowing = f; }
	@Override public void setSilent(boolean f) {}
	@Override public Set<String> getScoreboardTags() { return tags; }
	@Override public boolean addScoreboardTag(String t) { return tags.add(t); }
	@Override public boolean removeScoreboardTag(String t) { return tags.remove(t); }

	/**
	 * Compares entity positions only; a server instead tests bounding boxes grown by these
	 * distances.
	 */
	@Override public List<Entity> getNearbyEntities(double x, double y, double z) {
		List<Entity> r = new ArrayList<>();
		for (Entity e : world.getEntities()) {
			if (e == this) continue;
			Location l = e.getLocation();
			if (Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
					&& Math.abs(l.getZ() - location.getZ()) <= z) r.add(e);
		}
		return r;
	}

	@Override public void setMetadata(String key, MetadataValue v) {
		List<MetadataValue> l = metadata.computeIfAbsent(key, k -> new ArrayList<>());
		l.removeIf(x -> x.getOwningPlugin() == v.getOwningPlugin());
		l.add(v);
	}
	@Override public List<MetadataValue> getMetadata(String key) { return new ArrayList<>(metadata.getOrDefault(key, List.of())); }
	@Override public boolean hasMetadata(String key) { return metadata.containsKey(key) && !metadata.get(key).isEmpty(); }
	@Override public void removeMetadata(String key, Plugin owner) {
		List<MetadataValue> l = metadata.get(key);
		if (l == null) return;
		l.removeIf(x -> x.getOwningPlugin() == owner);
		if (l.isEmpty()) metadata.remove(key);
	}
	@Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

	/** One line for the `entities` verb. */
	public String describe() {
		Location l = location;
		StringBuilder sb = new StringBuilder();
		sb.append('#').append(id).append(' ').append(type).append(' ')
				.append(String.format(Locale.ROOT, "%s %.2f %.2f %.2f", world.getName(), l.getX(), l.getY(), l.getZ()));
		if (customName != null) sb.append(" name=\"").append(Util.strip(customName)).append('"');
		if (!tags.isEmpty()) sb.append(" tags=").append(tags);
		if (!pdc.isEmpty()) sb.append(" data=").append(pdc);
		sb.append(extra());
		sb.append(" uuid=").append(uuid);
		return sb.toString();
	}

	protected String extra() { return ""; }

	@Override public String toString() { return getClass().getSimpleName() + "{" + type + " #" + id + "}"; }
}

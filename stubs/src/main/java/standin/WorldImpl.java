// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import java.util.function.Consumer;
import org.bukkit.*;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.*;
import org.bukkit.util.RayTraceResult;
import org.bukkit.util.Vector;

/** A flat world: solid ground from y -64 up to 63 (grass on top), air above; changed blocks are kept. */
public class WorldImpl implements World {
	private final StandinServer server;
	private final String name;
	private final Map<String, Material> blocks = new HashMap<>();
	final Map<String, String> commandBlocks = new HashMap<>();
	private final Map<UUID, EntityImpl> entities = new LinkedHashMap<>();
	private final Map<GameRule<?>, Object> rules = new HashMap<>();
	private Location spawn;
	private long time = 6000, fullTime = 6000;

	public WorldImpl(StandinServer server, String name) {
		this.server = server;
		this.name = name;
		this.spawn = new Location(this, 0.5, 64, 0.5);
	}

	private static String key(int x, int y, int z) { return x + "," + y + "," + z; }

	public Material getType(int x, int y, int z) {
		Material m = blocks.get(key(x, y, z));
		if (m != null) return m;
		if (y >= 64 || y < -64) return Material.AIR;
		if (y == 63) return Material.GRASS_BLOCK;
		if (y == -64) return Material.BEDROCK;
		return y >= 60 ? Material.DIRT : Material.STONE;
	}

	public void setType(int x, int y, int z, Material m) {
		blocks.put(key(x, y, z), m);
		if (m != Material.COMMAND_BLOCK) commandBlocks.remove(key(x, y, z));
	}

	String commandAt(int x, int y, int z) { return commandBlocks.get(key(x, y, z)); }
	void setCommandAt(int x, int y, int z, String c) { commandBlocks.put(key(x, y, z), c); }

	void tick() { time = (time + (Boolean.FALSE.equals(rules.get(GameRule.DO_DAYLIGHT_CYCLE)) ? 0 : 1)) % 24000; fullTime++; }

	void addEntity(EntityImpl e) { entities.put(e.getUniqueId(), e); }
	void removeEntity(EntityImpl e) { entities.remove(e.getUniqueId()); }

	@Override public String getName() { return name; }
	@Override public List<Entity> getEntities() { return new ArrayList<>(entities.values()); }
	@Override public <T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls) {
		List<T> r = new ArrayList<>();
		for (Entity e : entities.values()) if (cls.isInstance(e)) r.add(cls.cast(e));
		return r;
	}
	@Override public List<Player> getPlayers() {
		List<Player> r = new ArrayList<>();
		for (Entity e : entities.values()) if (e instanceof Player p) r.add(p);
		return r;
	}
	@Override public Collection<Entity> getNearbyEntities(Location l, double x, double y, double z) {
		List<Entity> r = new ArrayList<>();
		for (Entity e : entities.values()) {
			Location o = e.getLocation();
			if (Math.abs(o.getX() - l.getX()) <= x && Math.abs(o.getY() - l.getY()) <= y && Math.abs(o.getZ() - l.getZ()) <= z) r.add(e);
		}
		return r;
	}

	@Override public Entity spawnEntity(Location loc, EntityType type) {
		Location l = loc.clone();
		l.setWorld(this);
		EntityImpl e = switch (type) {
			case ARMOR_STAND -> new ArmorStandImpl(server, null, l);
			case TEXT_DISPLAY -> new TextDisplayImpl(server, l);
			case INTERACTION -> new InteractionImpl(server, l);
			case ITEM_FRAME -> new ItemFrameImpl(server, l);
			case FISHING_BOBBER -> new FishHookImpl(server, l);
			case CHICKEN -> new ChickenImpl(server, l);
			case WOLF -> new WolfImpl(server, l);
			case FOX -> new FoxImpl(server, l);
			case ZOMBIE -> new ZombieImpl(server, l);
			case SLIME -> new SlimeImpl(server, l);
			case PLAYER -> throw new IllegalArgumentException("players join; they are not spawned");
			default -> type.getEntityClass() == Tameable.class ? new TameableImpl(server, type, l)
					: type.getEntityClass() == Ageable.class ? new AnimalImpl(server, type, l)
					: new LivingEntityImpl(server, type, null, l);
		};
		addEntity(e);
		server.rememberEntity(e);
		return e;
	}

	@Override public <T extends Entity> T spawn(Location loc, Class<T> cls) { return spawn(loc, cls, null); }

	@Override public <T extends Entity> T spawn(Location loc, Class<T> cls, Consumer<? super T> fn) {
		for (EntityType t : EntityType.values()) {
			if (t.getEntityClass() == cls && t.isSpawnable()) {
				T e = cls.cast(spawnEntity(loc, t));
				if (fn != null) fn.accept(e);
				return e;
			}
		}
		throw new IllegalArgumentException("no spawnable entity type for " + cls.getName());
	}

	@Override public Block getBlockAt(int x, int y, int z) { return new BlockImpl(this, x, y, z); }
	@Override public Block getBlockAt(Location l) { return getBlockAt(l.getBlockX(), l.getBlockY(), l.getBlockZ()); }
	@Override public Location getSpawnLocation() { return spawn.clone(); }
	@Override public long getTime() { return time; }
	/**
	 * Unlike Bukkit, where setting the time also moves the full time forward to match, this stub
	 * leaves fullTime as it is.
	 */
	@Override public void setTime(long t) { time = ((t % 24000) + 24000) % 24000; }
	@Override public <T> boolean setGameRule(GameRule<T> rule, T value) { if (rule == null || value == null) return false; rules.put(rule, value); return true; }
	/**
	 * A rule that was never set gives null in this stub, unlike Bukkit, which gives the rule's
	 * default value.
	 */
	@Override @SuppressWarnings("unchecked") public <T> T getGameRuleValue(GameRule<T> rule) { return (T) rules.get(rule); }

	/**
	 * Unlike Bukkit's bounding-box test, each entity here is a column 0.6 wide (widened by size)
	 * from its feet to eye height plus 0.2 (1.0 if not living), sampled every 0.05 along the ray.
	 */
	@Override public RayTraceResult rayTraceEntities(Location start, Vector dir, double max, double size, java.util.function.Predicate<? super Entity> filter) {
		Vector d = dir.clone().normalize();
		Entity best = null;
		double bestT = Double.MAX_VALUE;
		for (Entity e : getEntities()) {
			if (filter != null && !filter.test(e)) continue;
			Location l = e.getLocation();
			double h = e instanceof LivingEntity le ? le.getEyeHeight() + 0.2 : 1.0;
			for (double t = 0; t <= max && t < bestT; t += 0.05) {
				double x = start.getX() + d.getX() * t, y = start.getY() + d.getY() * t, z = start.getZ() + d.getZ() * t;
				if (Math.abs(x - l.getX()) <= 0.3 + size && Math.abs(z - l.getZ()) <= 0.3 + size && y >= l.getY() - size && y <= l.getY() + h + size) {
					best = e;
					bestT = t;
					break;
				}
			}
		}
		if (best == null) return null;
		return new RayTraceResult(start.toVector().add(d.clone().multiply(bestT)), null, null, best);
	}

	/**
	 * Unlike Bukkit's collision shapes, any block whose material is solid counts as a full cube
	 * here, and the hit point is the first 0.02 step inside it, not the exact surface.
	 */
	@Override public RayTraceResult rayTraceBlocks(Location start, Vector dir, double max) {
		Vector d = dir.clone().normalize();
		double step = 0.02;
		int px = start.getBlockX(), py = start.getBlockY(), pz = start.getBlockZ();
		for (double t = 0; t <= max; t += step) {
			double x = start.getX() + d.getX() * t, y = start.getY() + d.getY() * t, z = start.getZ() + d.getZ() * t;
			int bx = (int) Math.floor(x), by = (int) Math.floor(y), bz = (int) Math.floor(z);
			if (bx == px && by == py && bz == pz && t > 0) continue;
			if (getType(bx, by, bz).isSolid()) {
				BlockFace face = bx != px ? (bx > px ? BlockFace.WEST : BlockFace.EAST)
						: by != py ? (by > py ? BlockFace.DOWN : BlockFace.UP)
						: (bz > pz ? BlockFace.NORTH : BlockFace.SOUTH);
				return new RayTraceResult(new Vector(x, y, z), getBlockAt(bx, by, bz), face, null);
			}
			px = bx; py = by; pz = bz;
		}
		return null;
	}

	@Override public String toString() { return "World{" + name + "}"; }
}

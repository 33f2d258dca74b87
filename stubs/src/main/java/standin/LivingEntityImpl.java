// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.util.RayTraceResult;

/** A living entity: equipment, AI flag, leash, health. */
public class LivingEntityImpl extends EntityImpl implements LivingEntity {
	private final EquipmentImpl equipment = new EquipmentImpl();
	private boolean ai = true, invisible;
	private Entity leashHolder;
	private double health = 20;

	public LivingEntityImpl(StandinServer server, EntityType type, UUID uuid, Location loc) { super(server, type, uuid, loc); }

	@Override public double getEyeHeight() { return 1.62; }
	@Override public Location getEyeLocation() { Location l = getLocation(); l.setY(l.getY() + getEyeHeight()); return l; }
	@Override public EntityEquipment getEquipment() { return equipment; }
	@Override public void setAI(boolean f) { ai = f; }
	@Override public void setCollidable(boolean f) {}
	@Override public boolean isInvisible() { return invisible; }
	@Override public void setInvisible(boolean f) { invisible = f; }
	@Override public boolean isLeashed() { return leashHolder != null && leashHolder.isValid(); }
	@Override public boolean setLeashHolder(Entity holder) { leashHolder = holder; return true; }
	@Override public void setRemoveWhenFarAway(boolean f) {}
	@Override public double getHealth() { return health; }
	@Override public void setHealth(double h) { health = h; }

	@Override public RayTraceResult rayTraceBlocks(double max) {
		Location eye = getEyeLocation();
		return world.rayTraceBlocks(eye, eye.getDirection(), max);
	}

	@Override protected String extra() {
		String s = equipment.describe();
		return (s.isEmpty() ? "" : " " + s) + (ai ? "" : " noAI") + (isInvisible() ? " invisible" : "");
	}
}

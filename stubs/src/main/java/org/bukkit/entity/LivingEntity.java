// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.util.RayTraceResult;

public interface LivingEntity extends Entity {
	Location getEyeLocation();
	double getEyeHeight();
	EntityEquipment getEquipment();
	void setAI(boolean ai);
	void setCollidable(boolean flag);
	boolean isInvisible();
	void setInvisible(boolean flag);
	boolean isLeashed();
	boolean setLeashHolder(Entity holder);
	void setRemoveWhenFarAway(boolean flag);
	double getHealth();
	void setHealth(double health);
	RayTraceResult rayTraceBlocks(double maxDistance);
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

import java.util.*;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataHolder;
import org.bukkit.util.Vector;

public interface Entity extends Metadatable, PersistentDataHolder {
	int getEntityId();
	UUID getUniqueId();
	EntityType getType();
	String getName();
	Location getLocation();
	World getWorld();
	boolean teleport(Location location);
	Vector getVelocity();
	void setVelocity(Vector velocity);
	boolean isOnGround();
	void setFallDistance(float distance);
	void remove();
	boolean isValid();
	boolean isDead();
	String getCustomName();
	void setCustomName(String name);
	boolean isCustomNameVisible();
	void setCustomNameVisible(boolean flag);
	boolean isInvulnerable();
	void setInvulnerable(boolean flag);
	void setPersistent(boolean flag);
	boolean hasGravity();
	void setGravity(boolean flag);
	boolean isGlowing();
	void setGlowing(boolean flag);
	void setSilent(boolean flag);
	Set<String> getScoreboardTags();
	boolean addScoreboardTag(String tag);
	boolean removeScoreboardTag(String tag);
	List<Entity> getNearbyEntities(double x, double y, double z);
}

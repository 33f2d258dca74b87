package de.alnovo.modules.armorstandtools;

import de.alnovo.AlnoVo;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.util.EulerAngle;

/**
 * Turns the head of every stand tagged "as_lookat" toward the nearest player within 8 blocks.
 * The task belongs to AlnoVo, so cancelTasks on reload or disable stops it.
 */
public class ArmorStandLookAtModule {

	public ArmorStandLookAtModule() {
		// First run after 20 ticks (one second), then every 5 ticks, four times a second.
		Bukkit.getScheduler().runTaskTimer(AlnoVo.getInstance(), this::updateAll, 20L, 5L);
	}

	private void updateAll() {
		for (World world : Bukkit.getWorlds()) {
			for (ArmorStand as : world.getEntitiesByClass(ArmorStand.class)) {
				if (as.getScoreboardTags().contains("as_lookat")) lookAtNearest(as);
			}
		}
	}

	private void lookAtNearest(ArmorStand as) {
		Player nearest = null;
		double best = 64; // 8 blocks, squared
		// The box reaches ±8 on each axis, so a player in a corner can be up to about 13.9 blocks
		// away; the squared check below keeps only the 8-block sphere.
		for (Entity e : as.getNearbyEntities(8, 8, 8)) {
			if (e instanceof Player p) {
				double d = p.getLocation().distanceSquared(as.getLocation());
				// With <=, a player exactly 8 blocks away counts; on a tie the later entity wins.
				if (d <= best) {
					best = d;
					nearest = p;
				}
			}
		}
		// With nobody in range the head keeps its last pose.
		if (nearest == null) return;

		Location from = as.getLocation();
		Location to = nearest.getEyeLocation();
		double dx = to.getX() - from.getX();
		// Height is measured from the stand's eye, so the pitch is taken at head level.
		double dy = to.getY() - as.getEyeLocation().getY();
		double dz = to.getZ() - from.getZ();
		// Minecraft yaw: 0 faces +Z, 90 faces -X. The head pose is relative to the body's yaw;
		// a positive X angle tilts the head down.
		double yaw = Math.toDegrees(Math.atan2(-dx, dz)) - from.getYaw();
		// Folds the angle into [-180, 180): 200 becomes -160 and -190 becomes 170. Adding 540
		// keeps the operand positive, because Java's % keeps the sign.
		yaw = ((yaw % 360) + 540) % 360 - 180;
		double pitch = Math.toDegrees(Math.atan2(-dy, Math.sqrt(dx * dx + dz * dz)));
		// Roll stays 0; only pitch and yaw follow the player.
		as.setHeadPose(new EulerAngle(Math.toRadians(pitch), Math.toRadians(yaw), 0));
	}
}

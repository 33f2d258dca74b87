// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit;

import java.util.*;
import java.util.function.Consumer;
import org.bukkit.block.Block;
import org.bukkit.entity.*;
import org.bukkit.util.RayTraceResult;

public interface World {
	String getName();
	List<Entity> getEntities();
	<T extends Entity> Collection<T> getEntitiesByClass(Class<T> cls);
	List<Player> getPlayers();
	Collection<Entity> getNearbyEntities(Location location, double x, double y, double z);
	Entity spawnEntity(Location location, EntityType type);
	<T extends Entity> T spawn(Location location, Class<T> cls);
	<T extends Entity> T spawn(Location location, Class<T> cls, Consumer<? super T> function);
	Block getBlockAt(int x, int y, int z);
	Block getBlockAt(Location location);
	Location getSpawnLocation();
	long getTime();
	void setTime(long time);
	<T> boolean setGameRule(GameRule<T> rule, T value);
	<T> T getGameRuleValue(GameRule<T> rule);
	RayTraceResult rayTraceEntities(Location start, org.bukkit.util.Vector direction, double maxDistance, double raySize, java.util.function.Predicate<? super Entity> filter);
	RayTraceResult rayTraceBlocks(Location start, org.bukkit.util.Vector direction, double maxDistance);

	// Sounds and particles are accepted and dropped.
	default void spawnParticle(Particle p, Location l, int count) {}
	/**
	 * Bukkit sends these particle and sound calls to players near the location; here every
	 * overload has an empty body.
	 */
	default <T> void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, T data) {}
	default void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, double extra) {}
	default <T> void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, double extra, T data) {}
	default <T> void spawnParticle(Particle p, double x, double y, double z, int count, double ox, double oy, double oz, double extra, T data, boolean force) {}
	default void playSound(Location location, Sound sound, float volume, float pitch) {}
}

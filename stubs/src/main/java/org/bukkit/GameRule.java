// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit;

import java.util.*;

/** A named world rule with a boolean or integer value. */
public final class GameRule<T> {
	private static final Map<String, GameRule<?>> BY_NAME = new LinkedHashMap<>();

	public static final GameRule<Boolean> ANNOUNCE_ADVANCEMENTS = b("announceAdvancements");
	public static final GameRule<Boolean> COMMAND_BLOCK_OUTPUT = b("commandBlockOutput");
	public static final GameRule<Boolean> LOG_ADMIN_COMMANDS = b("logAdminCommands");
	public static final GameRule<Boolean> SEND_COMMAND_FEEDBACK = b("sendCommandFeedback");
	public static final GameRule<Boolean> SHOW_DEATH_MESSAGES = b("showDeathMessages");
	public static final GameRule<Boolean> REDUCED_DEBUG_INFO = b("reducedDebugInfo");
	public static final GameRule<Boolean> KEEP_INVENTORY = b("keepInventory");
	public static final GameRule<Boolean> DO_ENTITY_DROPS = b("doEntityDrops");
	public static final GameRule<Boolean> DO_MOB_LOOT = b("doMobLoot");
	public static final GameRule<Boolean> DO_TILE_DROPS = b("doTileDrops");
	public static final GameRule<Boolean> MOB_EXPLOSION_DROP_DECAY = b("mobExplosionDropDecay");
	public static final GameRule<Boolean> BLOCK_EXPLOSION_DROP_DECAY = b("blockExplosionDropDecay");
	public static final GameRule<Boolean> TNT_EXPLOSION_DROP_DECAY = b("tntExplosionDropDecay");
	public static final GameRule<Boolean> DO_MOB_SPAWNING = b("doMobSpawning");
	public static final GameRule<Boolean> DO_INSOMNIA = b("doInsomnia");
	public static final GameRule<Boolean> DO_PATROL_SPAWNING = b("doPatrolSpawning");
	public static final GameRule<Boolean> DO_TRADER_SPAWNING = b("doTraderSpawning");
	public static final GameRule<Boolean> DO_WARDEN_SPAWNING = b("doWardenSpawning");
	public static final GameRule<Boolean> DISABLE_RAIDS = b("disableRaids");
	public static final GameRule<Integer> MAX_ENTITY_CRAMMING = i("maxEntityCramming");
	public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = b("doDaylightCycle");
	public static final GameRule<Boolean> DO_WEATHER_CYCLE = b("doWeatherCycle");
	public static final GameRule<Boolean> DO_FIRE_TICK = b("doFireTick");
	public static final GameRule<Boolean> DO_VINES_SPREAD = b("doVinesSpread");
	public static final GameRule<Boolean> MOB_GRIEFING = b("mobGriefing");
	public static final GameRule<Integer> RANDOM_TICK_SPEED = i("randomTickSpeed");
	public static final GameRule<Integer> SNOW_ACCUMULATION_HEIGHT = i("snowAccumulationHeight");
	public static final GameRule<Boolean> WATER_SOURCE_CONVERSION = b("waterSourceConversion");
	public static final GameRule<Boolean> LAVA_SOURCE_CONVERSION = b("lavaSourceConversion");
	public static final GameRule<Boolean> NATURAL_REGENERATION = b("naturalRegeneration");
	public static final GameRule<Boolean> DO_IMMEDIATE_RESPAWN = b("doImmediateRespawn");
	public static final GameRule<Boolean> DO_LIMITED_CRAFTING = b("doLimitedCrafting");
	public static final GameRule<Integer> PLAYERS_SLEEPING_PERCENTAGE = i("playersSleepingPercentage");
	public static final GameRule<Integer> SPAWN_RADIUS = i("spawnRadius");
	public static final GameRule<Boolean> SPECTATORS_GENERATE_CHUNKS = b("spectatorsGenerateChunks");
	public static final GameRule<Boolean> DROWNING_DAMAGE = b("drowningDamage");
	public static final GameRule<Boolean> FALL_DAMAGE = b("fallDamage");
	public static final GameRule<Boolean> FIRE_DAMAGE = b("fireDamage");
	public static final GameRule<Boolean> FREEZE_DAMAGE = b("freezeDamage");

	private final String name;
	private final Class<T> type;

	private GameRule(String name, Class<T> type) {
		this.name = name;
		this.type = type;
		BY_NAME.put(name, this);
	}

	private static GameRule<Boolean> b(String n) { return new GameRule<>(n, Boolean.class); }
	private static GameRule<Integer> i(String n) { return new GameRule<>(n, Integer.class); }

	public String getName() { return name; }
	public Class<T> getType() { return type; }

	public static GameRule<?> getByName(String name) { return BY_NAME.get(name); }
	/**
	 * Lists only the rules declared above, fewer than Bukkit's GameRule holds (forgiveDeadPlayers
	 * and universalAnger, for example, are absent), and getByName gives null for the missing ones.
	 */
	public static GameRule<?>[] values() { return BY_NAME.values().toArray(new GameRule<?>[0]); }

	@Override public String toString() { return "GameRule{" + name + "}"; }
}

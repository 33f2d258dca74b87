// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit;

/** Particles are accepted and dropped by the stand-in. */
public enum Particle {
	BLOCK, CAMPFIRE_COSY_SMOKE, CLOUD, CRIT, DUST,
	ENCHANT, END_ROD, EXPLOSION, EXPLOSION_EMITTER, FALLING_WATER, FIREWORK, FLAME, HAPPY_VILLAGER, HEART, ITEM_SNOWBALL, LAVA, NOTE, PORTAL, SMOKE, SONIC_BOOM,
	SOUL_FIRE_FLAME, WAX_OFF, WITCH;

	/** Colour and size of a DUST particle. */
	public static class DustOptions {
		/**
		 * Values dropped, unlike Bukkit.
		 */
		public DustOptions(Color color, float size) {}
	}
}

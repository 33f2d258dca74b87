// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit;

/** Particles are accepted and dropped by the stand-in. */
public enum Particle {
    ASH, BLOCK, BUBBLE_POP, CAMPFIRE_COSY_SMOKE, CHERRY_LEAVES, CLOUD, CRIT, DRAGON_BREATH, DRIPPING_WATER, DUST,
    ELECTRIC_SPARK, ENCHANT, END_ROD, EXPLOSION, EXPLOSION_EMITTER, FALLING_WATER, FIREWORK, FLAME, GLOW,
    HAPPY_VILLAGER, HEART, ITEM_SNOWBALL, LAVA, NAUTILUS, NOTE, PORTAL, REVERSE_PORTAL, SMOKE, SNOWFLAKE, SONIC_BOOM,
    SOUL, SOUL_FIRE_FLAME, SPLASH, TOTEM_OF_UNDYING, WAX_OFF, WITCH;

    /** Colour and size of a DUST particle. */
    public static class DustOptions {
        private final Color color;
        private final float size;

        public DustOptions(Color color, float size) { this.color = color; this.size = size; }

        public Color getColor() { return color; }
        public float getSize() { return size; }
    }
}

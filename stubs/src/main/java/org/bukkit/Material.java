// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit;

import java.util.Locale;
import org.bukkit.block.data.BlockData;

/** Item and block kinds (the ones the plug-in and its files name, and some common ones). */
public enum Material implements Keyed {
	AIR('N'), ALLAY_SPAWN_EGG('I'), ARMADILLO_SPAWN_EGG('I'), ARMOR_STAND('I'), STONE_SLAB('N'), ARROW('I'),
	AXOLOTL_SPAWN_EGG('I'), BARRIER('S'), BEACON('S'), BEDROCK('S'), BEE_SPAWN_EGG('I'),
	BLACK_STAINED_GLASS_PANE('S'), BLAZE_POWDER('I'), BLAZE_ROD('I'), BLUE_DYE('I'), BLUE_WOOL('S'), BONE('I'),
	BOOK('I'), BOOKSHELF('S'), BROWN_WOOL('S'), CAKE('S'), CAMPFIRE('S'), CAT_SPAWN_EGG('I'), CHEST('S'),
	CHICKEN_SPAWN_EGG('I'), CLOCK('I'), COBBLESTONE('S'), COMMAND_BLOCK('S'), COMPASS('I'), CONDUIT('S'),
	CRAFTING_TABLE('S'), CYAN_WOOL('S'), DIAMOND_ORE('S'), DIAMOND_PICKAXE('I'), DIAMOND_SWORD('I'), DIRT('S'),
	DRAGON_HEAD('S'), EGG('I'), ENCHANTING_TABLE('S'), END_ROD('N'), FEATHER('I'), FILLED_MAP('I'),
	FIREWORK_ROCKET('I'), FIRE_CHARGE('I'), FISHING_ROD('I'), FOX_SPAWN_EGG('I'), FROG_SPAWN_EGG('I'), GLASS('S'),
	GLOWSTONE('S'), GOLDEN_AXE('I'), GOLDEN_BOOTS('I'), GOLDEN_HELMET('I'), GOLDEN_HOE('I'), GOLD_BLOCK('S'),
	GRASS_BLOCK('S'), GRAY_DYE('I'), GRAY_STAINED_GLASS_PANE('S'), GRAY_WOOL('S'), GREEN_DYE('I'), GREEN_WOOL('S'),
	HAY_BLOCK('S'), HONEY_BLOCK('S'), IRON_BARS('S'), IRON_BOOTS('I'), IRON_CHESTPLATE('I'), IRON_PICKAXE('I'),
	JACK_O_LANTERN('S'), LAVA('N'), LEAD('I'), LEATHER_BOOTS('I'), LIGHT_BLUE_WOOL('S'), LIME_DYE('I'),
	LIME_WOOL('S'), MAGENTA_WOOL('S'), MAP('I'), MELON('S'), NAME_TAG('I'), NETHER_STAR('I'), NOTE_BLOCK('S'),
	OAK_SIGN('N'), OCELOT_SPAWN_EGG('I'), ORANGE_WOOL('S'), PACKED_ICE('S'), PANDA_SPAWN_EGG('I'), PAPER('I'),
	PARROT_SPAWN_EGG('I'), PINK_WOOL('S'), PLAYER_HEAD('S'), POLAR_BEAR_SPAWN_EGG('I'), POPPY('N'), PURPLE_WOOL('S'),
	RABBIT_SPAWN_EGG('I'), RED_DYE('I'), RED_WOOL('S'), SEA_LANTERN('S'), SHIELD('I'), SKELETON_SKULL('S'),
	SLIME_BALL('I'), SLIME_BLOCK('S'), SNIFFER_SPAWN_EGG('I'), SPAWNER('S'), STICK('I'), STONE('S'), STONE_SWORD('I'),
	STRING('I'), TARGET('S'), TNT('S'), TORCH('N'), TURTLE_SPAWN_EGG('I'), WATER('N'), WATER_BUCKET('I'),
	WHITE_WOOL('S'), YELLOW_WOOL('S'), ZOMBIE_HEAD('S');

	private final char kind; // S solid block, N non-solid block, I item only

	Material(char kind) { this.kind = kind; }

	/**
	 * STONE_SLAB counts as non-solid here, though Bukkit reports slabs as solid.
	 */
	public boolean isSolid() { return kind == 'S'; }
	/**
	 * Item-only kinds other than spawn eggs and dyes stack to 1 here, whereas ARROW, PAPER and
	 * STICK stack to 64 in Bukkit.
	 */
	public int getMaxStackSize() { return kind == 'I' && !name().endsWith("_SPAWN_EGG") && !name().endsWith("_DYE") ? 1 : 64; }
	public BlockData createBlockData() { return () -> this; }
	@Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }

	/** Material by name, "minecraft:" prefix, case and spaces ignored; null when unknown. */
	public static Material matchMaterial(String name) {
		// Null gives null here, where Bukkit throws. Bukkit also strips only a lower-case
		// minecraft: prefix and does not trim.
		if (name == null) return null;
		String n = name.trim().toUpperCase(Locale.ROOT);
		if (n.startsWith("MINECRAFT:")) n = n.substring(10);
		n = n.replaceAll("\\s+", "_");
		try {
			return valueOf(n);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

/** Entity kinds the plug-in spawns or names. */
public enum EntityType {
	PLAYER(Player.class), ARMOR_STAND(ArmorStand.class), TEXT_DISPLAY(TextDisplay.class), INTERACTION(Interaction.class),
	ITEM_FRAME(ItemFrame.class), FISHING_BOBBER(FishHook.class), ITEM(Item.class),
	CHICKEN(Chicken.class), WOLF(Wolf.class), FOX(Fox.class), ZOMBIE(Zombie.class), SLIME(Slime.class),
	/**
	 * Bukkit gives these kinds their own classes such as Cat, Parrot and Pig; here they share
	 * broader interfaces.
	 */
	CAT(Tameable.class), PARROT(Tameable.class),
	PIG(Ageable.class), COW(Ageable.class), SHEEP(Ageable.class), ARMADILLO(Ageable.class), AXOLOTL(Ageable.class),
	BEE(Ageable.class), FROG(Ageable.class), OCELOT(Ageable.class), PANDA(Ageable.class), POLAR_BEAR(Ageable.class),
	RABBIT(Ageable.class), SNIFFER(Ageable.class), TURTLE(Ageable.class),
	ALLAY(LivingEntity.class), CREEPER(LivingEntity.class), SKELETON(LivingEntity.class), VILLAGER(Ageable.class);

	private final Class<? extends Entity> clazz;

	EntityType(Class<? extends Entity> clazz) { this.clazz = clazz; }

	public Class<? extends Entity> getEntityClass() { return clazz; }
	public boolean isSpawnable() { return this != PLAYER && this != ITEM; }
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.player;

import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerArmorStandManipulateEvent extends PlayerInteractEntityEvent {
	/**
	 * Bukkit reads these through getPlayerItem and getArmorStandItem; no getters exist here.
	 */
	private final ItemStack playerItem, standItem;
	private final EquipmentSlot slot;

	public PlayerArmorStandManipulateEvent(Player who, ArmorStand clicked, ItemStack playerItem, ItemStack standItem,
										   EquipmentSlot slot, EquipmentSlot hand) {
		super(who, clicked, hand);
		this.playerItem = playerItem; this.standItem = standItem; this.slot = slot;
	}

	@Override public ArmorStand getRightClicked() { return (ArmorStand) clickedEntity; }
	public EquipmentSlot getSlot() { return slot; }
}

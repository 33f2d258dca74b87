// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** What a player has open: a top inventory (a chest GUI, or the player's crafting grid) above the player's own. */
public interface InventoryView {
	String getTitle();
	Inventory getTopInventory();
	Inventory getBottomInventory();
	HumanEntity getPlayer();
	ItemStack getItem(int rawSlot);
	void setItem(int rawSlot, ItemStack item);
	ItemStack getCursor();
	Inventory getInventory(int rawSlot);
	int convertSlot(int rawSlot);
	int countSlots();
	void close();
}

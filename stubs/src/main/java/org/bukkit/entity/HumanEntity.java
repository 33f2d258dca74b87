// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

import org.bukkit.GameMode;
import org.bukkit.inventory.*;

public interface HumanEntity extends LivingEntity, InventoryHolder {
	@Override PlayerInventory getInventory();
	InventoryView getOpenInventory();
	InventoryView openInventory(Inventory inventory);
	void closeInventory();
	ItemStack getItemOnCursor();
	void setItemOnCursor(ItemStack item);
	GameMode getGameMode();
	void setGameMode(GameMode mode);
}

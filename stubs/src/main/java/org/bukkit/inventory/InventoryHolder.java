// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.inventory;

public interface InventoryHolder {
	Inventory getInventory();
}

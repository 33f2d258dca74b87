// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

public interface PlayerInventory extends Inventory, EntityEquipment {
	int getHeldItemSlot();
	void setHeldItemSlot(int slot);
	@Override HumanEntity getHolder();
}

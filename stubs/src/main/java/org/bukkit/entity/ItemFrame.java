// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

public interface ItemFrame extends Entity {
	ItemStack getItem();
	void setItem(ItemStack item);
	boolean setFacingDirection(BlockFace face);
	boolean isVisible();
	void setVisible(boolean visible);
	void setFixed(boolean fixed);
}

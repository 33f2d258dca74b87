// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

import org.bukkit.block.BlockFace;
import org.bukkit.inventory.ItemStack;

public interface ItemFrame extends Entity {
	ItemStack getItem();
	void setItem(ItemStack item);
	BlockFace getFacing();
	boolean setFacingDirection(BlockFace face);
	boolean setFacingDirection(BlockFace face, boolean force);
	boolean isVisible();
	void setVisible(boolean visible);
	boolean isFixed();
	void setFixed(boolean fixed);
}

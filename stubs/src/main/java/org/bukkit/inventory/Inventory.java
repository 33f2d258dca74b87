// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.inventory;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

public interface Inventory extends Iterable<ItemStack> {
	int getSize();
	ItemStack getItem(int slot);
	void setItem(int slot, ItemStack item);
	HashMap<Integer, ItemStack> addItem(ItemStack... items);
	void remove(Material material);
	void clear();
	ItemStack[] getContents();
	boolean contains(Material material);
	int first(Material material);
	boolean isEmpty();
	List<HumanEntity> getViewers();
	InventoryHolder getHolder();
}

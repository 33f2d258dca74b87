// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.inventory;

public interface EntityEquipment {
	ItemStack getHelmet();
	void setHelmet(ItemStack item);
	ItemStack getChestplate();
	void setChestplate(ItemStack item);
	ItemStack getLeggings();
	void setLeggings(ItemStack item);
	ItemStack getBoots();
	void setBoots(ItemStack item);
	ItemStack getItemInMainHand();
	void setItemInMainHand(ItemStack item);
	ItemStack getItemInOffHand();
	void setItemInOffHand(ItemStack item);
	void setArmorContents(ItemStack[] items);
	ItemStack getItem(EquipmentSlot slot);
	void setItem(EquipmentSlot slot, ItemStack item);
	void clear();
}

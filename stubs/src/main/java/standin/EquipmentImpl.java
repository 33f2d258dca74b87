// Part of the AlnoVo stand-in host (stubs/).
package standin;

import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/** Six equipment slots of a mob or armor stand. */
public class EquipmentImpl implements EntityEquipment {
	protected final ItemStack[] slots = new ItemStack[EquipmentSlot.values().length];

	static ItemStack copy(ItemStack i) { return i == null || i.getType() == org.bukkit.Material.AIR ? null : i.clone(); }
	static ItemStack orAir(ItemStack i) { return i == null ? new ItemStack(org.bukkit.Material.AIR) : i.clone(); }

	@Override public ItemStack getItem(EquipmentSlot s) { return orAir(slots[s.ordinal()]); }
	@Override public void setItem(EquipmentSlot s, ItemStack i) { slots[s.ordinal()] = copy(i); }
	@Override public ItemStack getHelmet() { return getItem(EquipmentSlot.HEAD); }
	@Override public void setHelmet(ItemStack i) { setItem(EquipmentSlot.HEAD, i); }
	@Override public ItemStack getChestplate() { return getItem(EquipmentSlot.CHEST); }
	@Override public void setChestplate(ItemStack i) { setItem(EquipmentSlot.CHEST, i); }
	@Override public ItemStack getLeggings() { return getItem(EquipmentSlot.LEGS); }
	@Override public void setLeggings(ItemStack i) { setItem(EquipmentSlot.LEGS, i); }
	@Override public ItemStack getBoots() { return getItem(EquipmentSlot.FEET); }
	@Override public void setBoots(ItemStack i) { setItem(EquipmentSlot.FEET, i); }
	@Override public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
	@Override public void setItemInMainHand(ItemStack i) { setItem(EquipmentSlot.HAND, i); }
	@Override public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
	@Override public void setItemInOffHand(ItemStack i) { setItem(EquipmentSlot.OFF_HAND, i); }
	@Override public void setArmorContents(ItemStack[] a) {
		int n = a == null ? 0 : a.length;
		setBoots(n > 0 ? a[0] : null); setLeggings(n > 1 ? a[1] : null);
		setChestplate(n > 2 ? a[2] : null); setHelmet(n > 3 ? a[3] : null);
	}
	@Override public void clear() { java.util.Arrays.fill(slots, null); }

	String describe() {
		StringBuilder sb = new StringBuilder();
		for (EquipmentSlot s : EquipmentSlot.values())
			if (slots[s.ordinal()] != null) sb.append(sb.length() == 0 ? "" : " ").append(s.name().toLowerCase()).append('=').append(Util.item(slots[s.ordinal()]));
		return sb.toString();
	}
}

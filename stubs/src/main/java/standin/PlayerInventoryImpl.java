// Part of the AlnoVo stand-in host (stubs/).
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

/** A player's inventory: 0-8 hotbar, 9-35 storage, 36-39 boots/leggings/chestplate/helmet, 40 off hand. */
public class PlayerInventoryImpl extends InventoryImpl implements PlayerInventory {
	private final HumanEntity owner;
	private int held;

	public PlayerInventoryImpl(HumanEntity owner) {
		super(owner, 41, "Inventory");
		this.owner = owner;
	}

	@Override protected int storageSize() { return 36; }
	@Override public HumanEntity getHolder() { return owner; }
	@Override public int getHeldItemSlot() { return held; }
	@Override public void setHeldItemSlot(int s) {
		if (s < 0 || s > 8) throw new IllegalArgumentException("hotbar slot " + s + " is outside 0..8");
		held = s;
	}

	private int slot(EquipmentSlot s) {
		return switch (s) { case HAND -> held; case OFF_HAND -> 40; case FEET -> 36; case LEGS -> 37; case CHEST -> 38; case HEAD -> 39; };
	}

	@Override public ItemStack getItem(EquipmentSlot s) { ItemStack i = getItem(slot(s)); return i == null ? new ItemStack(org.bukkit.Material.AIR) : i; }
	@Override public void setItem(EquipmentSlot s, ItemStack i) { setItem(slot(s), i); }
	@Override public ItemStack getHelmet() { return getItem(39); }
	@Override public void setHelmet(ItemStack i) { setItem(39, i); }
	@Override public ItemStack getChestplate() { return getItem(38); }
	@Override public void setChestplate(ItemStack i) { setItem(38, i); }
	@Override public ItemStack getLeggings() { return getItem(37); }
	@Override public void setLeggings(ItemStack i) { setItem(37, i); }
	@Override public ItemStack getBoots() { return getItem(36); }
	@Override public void setBoots(ItemStack i) { setItem(36, i); }
	@Override public ItemStack getItemInMainHand() { return getItem(EquipmentSlot.HAND); }
	@Override public void setItemInMainHand(ItemStack i) { setItem(held, i); }
	@Override public ItemStack getItemInOffHand() { return getItem(EquipmentSlot.OFF_HAND); }
	@Override public void setItemInOffHand(ItemStack i) { setItem(40, i); }
	@Override public void setArmorContents(ItemStack[] a) { for (int i = 0; i < 4; i++) setItem(36 + i, a != null && i < a.length ? a[i] : null); }
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** A stack of items with optional meta (name, lore, flags, skull owner, map). */
public class ItemStack implements Cloneable {
	private Material type;
	private int amount;
	private ItemMeta meta;

	public ItemStack(Material type) { this(type, 1); }

	public ItemStack(Material type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	public Material getType() { return type; }
	public void setType(Material type) { this.type = type; }
	public int getAmount() { return amount; }
	public void setAmount(int amount) { this.amount = amount; }
	public int getMaxStackSize() { return type.getMaxStackSize(); }
	public boolean isEmpty() { return type == Material.AIR || amount <= 0; }

	public boolean hasItemMeta() { return meta != null && !meta.equals(standin.ItemMetaImpl.create(type)); }

	/** A copy of the meta; changes take effect with setItemMeta. Null for AIR. */
	public ItemMeta getItemMeta() {
		if (type == Material.AIR) return null;
		return meta == null ? standin.ItemMetaImpl.create(type) : meta.clone();
	}

	public boolean setItemMeta(ItemMeta meta) {
		this.meta = meta == null ? null : meta.clone();
		// This always returns true here, while Bukkit returns false when the meta does not apply
		// to the item's material.
		return true;
	}

	public boolean isSimilar(ItemStack o) {
		if (o == null) return false;
		if (o == this) return true;
		return type == o.type && java.util.Objects.equals(getItemMeta(), o.getItemMeta());
	}

	@Override public boolean equals(Object o) { return o instanceof ItemStack s && s.amount == amount && isSimilar(s); }
	@Override public int hashCode() { return java.util.Objects.hash(type, amount, getItemMeta()); }

	@Override public ItemStack clone() {
		try {
			ItemStack c = (ItemStack) super.clone();
			if (meta != null) c.meta = meta.clone();
			return c;
		} catch (CloneNotSupportedException e) {
			throw new Error(e);
		}
	}

	@Override public String toString() {
		String s = "ItemStack{" + type + " x " + amount;
		if (meta != null && meta.hasDisplayName()) s += ", name=" + meta.getDisplayName();
		return s + "}";
	}
}

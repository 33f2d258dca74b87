// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

/** A chest-like inventory with a title. */
public class InventoryImpl implements Inventory {
	protected final ItemStack[] items;
	private final InventoryHolder holder;
	private final String title;
	final List<HumanEntity> viewers = new ArrayList<>();

	public InventoryImpl(InventoryHolder holder, int size, String title) {
		if (size < 0 || size > 54) throw new IllegalArgumentException("inventory size " + size + " is outside 0..54");
		items = new ItemStack[size];
		this.holder = holder;
		this.title = title;
	}

	public String getTitle() { return title; }
	@Override public int getSize() { return items.length; }
	@Override public ItemStack getItem(int slot) { return items[slot] == null ? null : items[slot]; }
	@Override public void setItem(int slot, ItemStack item) { items[slot] = item == null || item.getType() == Material.AIR ? null : item.clone(); }
	protected int storageSize() { return items.length; }

	@Override public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
		HashMap<Integer, ItemStack> left = new HashMap<>();
		for (int n = 0; n < add.length; n++) {
			ItemStack it = add[n];
			if (it == null) continue;
			int amount = it.getAmount();
			int max = Math.max(1, it.getMaxStackSize());
			for (int i = 0; i < storageSize() && amount > 0; i++) {
				if (items[i] != null && items[i].isSimilar(it) && items[i].getAmount() < max) {
					int put = Math.min(amount, max - items[i].getAmount());
					items[i].setAmount(items[i].getAmount() + put);
					amount -= put;
				}
			}
			for (int i = 0; i < storageSize() && amount > 0; i++) {
				if (items[i] == null) {
					ItemStack c = it.clone();
					int put = Math.min(amount, max);
					c.setAmount(put);
					items[i] = c;
					amount -= put;
				}
			}
			if (amount > 0) { ItemStack c = it.clone(); c.setAmount(amount); left.put(n, c); }
		}
		return left;
	}

	@Override public void remove(Material m) { for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == m) items[i] = null; }
	@Override public void clear() { Arrays.fill(items, null); }
	@Override public ItemStack[] getContents() { ItemStack[] c = new ItemStack[items.length]; for (int i = 0; i < c.length; i++) c[i] = items[i]; return c; }
	@Override public boolean contains(Material m) { return first(m) >= 0; }
	@Override public int first(Material m) { for (int i = 0; i < items.length; i++) if (items[i] != null && items[i].getType() == m) return i; return -1; }
	@Override public boolean isEmpty() { for (ItemStack i : items) if (i != null) return false; return true; }
	@Override public List<HumanEntity> getViewers() { return new ArrayList<>(viewers); }
	@Override public InventoryHolder getHolder() { return holder; }
	@Override public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }

	/** Slot lines for printing. */
	public List<String> describe() {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < items.length; i++) if (items[i] != null) r.add(i + ": " + Util.item(items[i]));
		return r;
	}
}

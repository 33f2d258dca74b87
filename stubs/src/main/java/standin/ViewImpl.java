// Part of the AlnoVo stand-in host (stubs/).
package standin;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * An open view: raw slots 0..top-1 are the top inventory, then the player's storage slots 9-35,
 * then the hotbar 0-8.
 */
public class ViewImpl implements InventoryView {
	private final StandinPlayer player;
	private final InventoryImpl top;
	private final String title;

	public ViewImpl(StandinPlayer player, InventoryImpl top, String title) {
		this.player = player;
		this.top = top;
		this.title = title;
	}

	@Override public String getTitle() { return title; }
	@Override public Inventory getTopInventory() { return top; }
	@Override public Inventory getBottomInventory() { return player.getInventory(); }
	@Override public HumanEntity getPlayer() { return player; }
	@Override public int countSlots() { return top.getSize() + 36; }
	@Override public Inventory getInventory(int raw) {
		if (raw < 0 || raw >= countSlots()) return null;
		return raw < top.getSize() ? top : player.getInventory();
	}
	@Override public int convertSlot(int raw) {
		if (raw < top.getSize()) return raw;
		int r = raw - top.getSize();
		return r < 27 ? r + 9 : r - 27;
	}
	@Override public ItemStack getItem(int raw) {
		Inventory inv = getInventory(raw);
		return inv == null ? null : inv.getItem(convertSlot(raw));
	}
	/**
	 * An outside slot such as -999 is ignored here; Bukkit drops the given item at the player
	 * instead.
	 */
	@Override public void setItem(int raw, ItemStack item) {
		Inventory inv = getInventory(raw);
		if (inv != null) inv.setItem(convertSlot(raw), item);
	}
	@Override public ItemStack getCursor() { return player.getItemOnCursor(); }
	@Override public void close() { player.closeInventory(); }
}

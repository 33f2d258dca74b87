// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
	private final int rawSlot;
	private final ClickType click;
	private ItemStack current;
	private boolean cancel;

	public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
		super(view);
		this.rawSlot = rawSlot;
		this.click = click;
		this.current = view.getItem(rawSlot);
	}

	public HumanEntity getWhoClicked() { return transaction.getPlayer(); }
	public int getSlot() { return transaction.convertSlot(rawSlot); }
	public int getRawSlot() { return rawSlot; }
	/**
	 * The item is read from the view once, in the constructor, while Bukkit reads the view on each
	 * call; this stub also has no setCurrentItem.
	 */
	public ItemStack getCurrentItem() { return current; }
	public ItemStack getCursor() { return transaction.getCursor(); }
	public ClickType getClick() { return click; }
	public boolean isLeftClick() { return click.isLeftClick(); }
	public boolean isRightClick() { return click.isRightClick(); }
	public boolean isShiftClick() { return click.isShiftClick(); }
	@Override public boolean isCancelled() { return cancel; }
	@Override public void setCancelled(boolean c) { cancel = c; }
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.player;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
	private final Action action;
	private final ItemStack item;
	private final Block clicked;
	private final BlockFace face;
	private final EquipmentSlot hand;
	private boolean cancel;

	public PlayerInteractEvent(Player who, Action action, ItemStack item, Block clicked, BlockFace face, EquipmentSlot hand) {
		super(who);
		this.action = action; this.item = item; this.clicked = clicked; this.face = face; this.hand = hand;
	}

	public Action getAction() { return action; }
	public ItemStack getItem() { return item; }
	public Material getMaterial() { return item == null ? Material.AIR : item.getType(); }
	public Block getClickedBlock() { return clicked; }
	public BlockFace getBlockFace() { return face; }
	public EquipmentSlot getHand() { return hand; }
	/**
	 * Here this is a plain flag, while Bukkit derives it from the useInteractedBlock and
	 * useItemInHand results, which this stub lacks.
	 */
	@Override public boolean isCancelled() { return cancel; }
	@Override public void setCancelled(boolean c) { cancel = c; }
}

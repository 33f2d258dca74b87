// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
	private final Block against;
	private final ItemStack item;
	private final Player player;
	/**
	 * These are stored without getters, unlike Bukkit's getBlockAgainst, getItemInHand and
	 * canBuild.
	 */
	private boolean cancel, canBuild = true;

	public BlockPlaceEvent(Block placed, Block against, ItemStack item, Player player) {
		super(placed);
		this.against = against; this.item = item; this.player = player;
	}

	public Player getPlayer() { return player; }
	@Override public boolean isCancelled() { return cancel; }
	@Override public void setCancelled(boolean c) { cancel = c; }
}

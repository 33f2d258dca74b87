// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class BlockBreakEvent extends BlockEvent implements Cancellable {
	private final Player player;
	/**
	 * Bukkit exposes this through setDropItems and isDropItems; this stub has no accessor for it.
	 */
	private boolean cancel, dropItems = true;

	public BlockBreakEvent(Block block, Player player) { super(block); this.player = player; }

	public Player getPlayer() { return player; }
	@Override public boolean isCancelled() { return cancel; }
	@Override public void setCancelled(boolean c) { cancel = c; }
}

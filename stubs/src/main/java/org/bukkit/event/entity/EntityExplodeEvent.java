// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityExplodeEvent extends EntityEvent implements Cancellable {
	private final Location location;
	private final List<Block> blocks;
	/**
	 * Bukkit offers getYield and setYield; this stub keeps the value but never reads it.
	 */
	private float yield;
	private boolean cancel;

	public EntityExplodeEvent(Entity what, Location location, List<Block> blocks, float yield) {
		super(what);
		this.location = location; this.blocks = blocks; this.yield = yield;
	}

	public Location getLocation() { return location.clone(); }
	public List<Block> blockList() { return blocks; }
	@Override public boolean isCancelled() { return cancel; }
	@Override public void setCancelled(boolean c) { cancel = c; }
}

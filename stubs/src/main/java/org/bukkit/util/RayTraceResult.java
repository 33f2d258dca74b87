// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.util;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;

public class RayTraceResult {
	/**
	 * Stored but never returned: this stub has no getHitPosition, unlike Bukkit.
	 */
	private final Vector hitPosition;
	private final Block hitBlock;
	private final BlockFace hitBlockFace;
	private final Entity hitEntity;

	public RayTraceResult(Vector hitPosition, Block hitBlock, BlockFace hitBlockFace, Entity hitEntity) {
		this.hitPosition = hitPosition; this.hitBlock = hitBlock; this.hitBlockFace = hitBlockFace; this.hitEntity = hitEntity;
	}

	public Block getHitBlock() { return hitBlock; }
	public BlockFace getHitBlockFace() { return hitBlockFace; }
	public Entity getHitEntity() { return hitEntity; }
}

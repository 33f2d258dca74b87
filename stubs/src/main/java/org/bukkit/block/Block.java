// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
	Material getType();
	void setType(Material type);
	World getWorld();
	Location getLocation();
	Block getRelative(BlockFace face);
	Block getRelative(BlockFace face, int distance);
	Block getRelative(int dx, int dy, int dz);
	BlockState getState();
	BlockData getBlockData();
	boolean isEmpty();
	boolean isSolid();
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;

public interface BlockState {
	Block getBlock();
	Material getType();
	Location getLocation();
	boolean update();
	boolean update(boolean force);
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData {
	Material getMaterial();
}

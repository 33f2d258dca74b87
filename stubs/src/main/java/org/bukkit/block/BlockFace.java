// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.block;

public enum BlockFace {
	/**
	 * Bukkit also has diagonal faces such as NORTH_EAST; this stub has none of them.
	 */
	NORTH(0, 0, -1), EAST(1, 0, 0), SOUTH(0, 0, 1), WEST(-1, 0, 0), UP(0, 1, 0), DOWN(0, -1, 0), SELF(0, 0, 0);

	private final int modX, modY, modZ;

	BlockFace(int x, int y, int z) { modX = x; modY = y; modZ = z; }

	public int getModX() { return modX; }
	public int getModY() { return modY; }
	public int getModZ() { return modZ; }
	public org.bukkit.util.Vector getDirection() { return new org.bukkit.util.Vector(modX, modY, modZ); }

}

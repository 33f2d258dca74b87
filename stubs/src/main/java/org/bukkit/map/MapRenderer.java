// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.map;

import org.bukkit.entity.Player;

/** Draws on a map's canvas. */
public abstract class MapRenderer {

	public MapRenderer() { this(false); }
	public MapRenderer(boolean contextual) {}

	public void initialize(MapView map) {}
	public abstract void render(MapView map, MapCanvas canvas, Player player);
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.map;

import org.bukkit.entity.Player;

/** Draws on a map's canvas. */
public abstract class MapRenderer {
	private final boolean contextual;

	public MapRenderer() { this(false); }
	public MapRenderer(boolean contextual) { this.contextual = contextual; }

	public void initialize(MapView map) {}
	public abstract void render(MapView map, MapCanvas canvas, Player player);
}

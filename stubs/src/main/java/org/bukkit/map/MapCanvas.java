// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.map;

import java.awt.Image;

/** A 128x128 pixel canvas. */
public interface MapCanvas {
	MapView getMapView();
	void drawImage(int x, int y, Image image);
}

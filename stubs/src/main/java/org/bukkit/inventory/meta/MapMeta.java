// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.inventory.meta;

import org.bukkit.map.MapView;

public interface MapMeta extends ItemMeta {
	boolean hasMapView();
	MapView getMapView();
	void setMapView(MapView view);
}

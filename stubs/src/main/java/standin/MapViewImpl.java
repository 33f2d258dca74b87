// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.*;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.map.*;

/** A map: renderers draw on a 128x128 canvas. */
public class MapViewImpl implements MapView {
	private final int id;
	private final World world;
	private final List<MapRenderer> renderers = new ArrayList<>();
	final Canvas canvas = new Canvas();

	MapViewImpl(int id, World world) { this.id = id; this.world = world; }

	@Override public int getId() { return id; }
	@Override public World getWorld() { return world; }
	@Override public List<MapRenderer> getRenderers() { return new ArrayList<>(renderers); }
	@Override public void addRenderer(MapRenderer r) { if (!renderers.contains(r)) { renderers.add(r); r.initialize(this); } }
	@Override public boolean removeRenderer(MapRenderer r) { return renderers.remove(r); }

	/** Lets every renderer draw for the player; returns the canvas image. */
	public BufferedImage render(Player p) {
		for (MapRenderer r : new ArrayList<>(renderers)) r.render(this, canvas, p);
		return canvas.image;
	}

	class Canvas implements MapCanvas {
		final BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);

		@Override public MapView getMapView() { return MapViewImpl.this; }
		@Override public void drawImage(int x, int y, Image img) {
			Graphics2D g = image.createGraphics();
			g.drawImage(img, x, y, null);
			g.dispose();
		}
	}
}

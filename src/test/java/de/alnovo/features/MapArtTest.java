/*
 * Tests /mapart, which fetches an image by URL, cuts it into a grid of map tiles in item frames on
 * the wall the admin looks at, records each tile in mapart.yml under active_maps, and removes them
 * all with /mapart delete. A local HTTP server serves a two-colour PNG, so each tile's colour
 * shows which part of the image it holds. Rendering waits for async tasks, since the image is
 * drawn into the maps asynchronously. The second test covers refused URLs, formats and sizes, the
 * local-address switch, looking away from a wall, and a missing permission.
 */
package de.alnovo.features;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.meta.MapMeta;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import de.alnovo.ServerTest;
import standin.StandinPlayer;

/** /mapart on a stone wall at z 2 in front of Al (who looks along +Z), image from a local server. */
class MapArtTest extends ServerTest {

    /**
     * The local image server, created by serveImage and stopped after each test when one was
     * started.
     */
    HttpServer http;
    /**
     * Counts requests that reach the image server, so a test can prove that no fetch happened.
     */
    final AtomicInteger requests = new AtomicInteger();

    @Override
    protected Map<String, Object> config() {
        return Map.of("mapart.allow-local-addresses", true);
    }

    @AfterEach
    void stopHttp() {
        if (http != null) http.stop(0);
    }

    /** Serves a 256x128 PNG, left half red, right half blue; returns its URL. */
    String serveImage() throws Exception {
        BufferedImage img = new BufferedImage(256, 128, BufferedImage.TYPE_INT_RGB);
        // Columns 0 to 127 are red and 128 to 255 are blue, so a 2x1 grid of 128-pixel tiles puts
        // one plain colour on each tile.
        for (int x = 0; x < 256; x++) for (int y = 0; y < 128; y++) img.setRGB(x, y, x < 128 ? 0xFF0000 : 0x0000FF);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        // Port 0 lets the system pick a free port, and the URL below reads the actual port back.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/bild.png", ex -> {
            requests.incrementAndGet();
            // The body length is the PNG's exact byte count, so the client reads the whole image.
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/bild.png";
    }

    StandinPlayer wall() {
        // Builds a stone wall at z 2, five blocks wide (x −2 to 2) and three high (y 64 to 66),
        // which is enough for a 2x1 grid.
        for (int x = -2; x <= 2; x++) for (int y = 64; y <= 66; y++) exec("block " + x + " " + y + " 2 STONE");
        return join("Al", true);
    }

    /**
     * Reads the file fresh from disk on each call, so it shows what was saved, not in-memory
     * state.
     */
    ConfigurationSection activeMaps() {
        return YamlConfiguration.loadConfiguration(new File(server.getDataFolder(), "mapart.yml")).getConfigurationSection("active_maps");
    }

    /**
     * Renders the map twice with a wait for async tasks in between, so the second render shows the
     * result of the asynchronous image work. It then samples pixel (64, 64), the centre of a
     * 128-pixel map.
     */
    Color render(int mapId) throws Exception {
        File png = new File(serverDir.toFile(), "map" + mapId + ".png");
        exec("map " + mapId + " Al " + png);
        server.waitForAsync();
        exec("map " + mapId + " Al " + png);
        return new Color(ImageIO.read(png).getRGB(64, 64));
    }

    @Test
    void imageOnAWallIsSplitIntoMapTilesAndDeleted() throws Exception {
        StandinPlayer al = wall();
        String url = serveImage();
        exec("Al /mapart " + url + " 2x1");
        assertTrue(said(al).contains("[Nexus] Bild-Raster wurde permanent platziert!"), said(al));
        // A 2x1 grid gives exactly two frames and two entries in active_maps.
        assertEquals(2, Bukkit.getWorld("world").getEntitiesByClass(ItemFrame.class).size());
        ConfigurationSection maps = activeMaps();
        assertEquals(2, maps.getKeys(false).size());
        for (ItemFrame frame : Bukkit.getWorld("world").getEntitiesByClass(ItemFrame.class)) {
            assertEquals(1, frame.getLocation().getBlockZ(), "in front of the wall");
            int id = ((MapMeta) frame.getItem().getItemMeta()).getMapView().getId();
            Color c = render(id);
            boolean left = maps.getInt(id + ".x") == 0;
            // The saved grid column x 0 marks the left tile, which hangs at block x 0. Al looks
            // along +Z, so the viewer's right is −X, and the second tile hangs at x −1.
            assertEquals(left ? 0 : -1, frame.getLocation().getBlockX(), "tiles run to the viewer's right");
            // The left tile must be mostly red and the right one mostly blue, matching the two
            // halves of the served image.
            assertTrue(left ? c.getRed() > 200 && c.getBlue() < 50 : c.getBlue() > 200 && c.getRed() < 50, id + ": " + c);
        }
        exec("Al /mapart delete");
        assertTrue(said(al).contains("[Nexus] Erfolgreich 2 Kartenelemente gelöscht."));
        assertTrue(Bukkit.getWorld("world").getEntitiesByClass(ItemFrame.class).isEmpty());
        assertTrue(activeMaps() == null || activeMaps().getKeys(false).isEmpty());
    }

    @Test
    void refusesBadInput() throws Exception {
        StandinPlayer al = wall();
        // In order, the checks reject a non-http scheme, a size that is not in WxH form, and a
        // grid over the 16x16 limit. None of them places a frame.
        exec("Al /mapart ftp://127.0.0.1/x.png 2x1");
        assertTrue(said(al).contains("Ungültige URL (nur http/https)."));
        exec("Al /mapart http://127.0.0.1/x.png zwei");
        assertTrue(said(al).contains("Ungültiges Format (z.B. 6x4)."));
        exec("Al /mapart http://127.0.0.1/x.png 17x17");
        assertTrue(said(al).contains("Das Raster ist zu groß (höchstens 16x16)."));
        assertTrue(Bukkit.getWorld("world").getEntitiesByClass(ItemFrame.class).isEmpty());
        // The switch is turned off at runtime. The 1x1 frame is still placed, but the request
        // counter stays at 0, so the image is never fetched.
        server.getPlugin().getConfig().set("mapart.allow-local-addresses", false); // the bundled default
        exec("Al /mapart " + serveImage() + " 1x1");
        render(((MapMeta) Bukkit.getWorld("world").getEntitiesByClass(ItemFrame.class).iterator().next().getItem().getItemMeta()).getMapView().getId());
        assertEquals(0, requests.get(), "an address in the own network is not fetched");
        // Yaw 180 turns Al towards −Z, away from the wall at z 2, so no wall is in view.
        exec("Al move 0.5 64 0.5 180 0");
        exec("Al /mapart http://127.0.0.1/x.png 2x1");
        assertTrue(said(al).contains("Bitte schaue eine Wand direkt an."));
        StandinPlayer bob = join("Bob", false);
        // Bob joined with false and is refused for delete.
        exec("Bob /mapart delete");
        assertTrue(said(bob).contains("Keine Rechte."));
    }
}

/*
 * Implements a `/mapart` command that shows an image from a web URL across a grid of invisible,
 * fixed item frames on a vertical wall, one 128x128 map tile per frame. The command path goes
 * through `createRaster` and `spawnPersistentFrame`, which create map views, attach a renderer and
 * record each map id with its URL, tile position and grid size in `mapart.yml`. Renderers load the
 * image lazily: the first render that misses the tile cache starts one background download for
 * that URL, scales the image and caches every tile. On enable, `reloadMaps` reads the stored
 * entries and re-attaches renderers. `delete` removes nearby frames whose map id is stored.
 */
package de.alnovo.modules.mapart;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.MapMeta;
import org.bukkit.map.MapCanvas;
import org.bukkit.map.MapRenderer;
import org.bukkit.map.MapView;
import org.bukkit.util.RayTraceResult;
import org.jetbrains.annotations.NotNull;

/**
 * Acts both as the plugin module, with its enable and disable lifecycle, and as the executor of
 * the `mapart` command.
 */
public class MapArtModule implements de.alnovo.api.Module, CommandExecutor {

    private File storageFile;
    private FileConfiguration storageConfig;

    // SICHERHEIT: Cache begrenzen, um RAM-Explosionen zu vermeiden
    private static final int MAX_CACHE_SIZE = 50;
    /**
     * With access order set to true, each get moves a key to the end, and `removeEldestEntry`
     * drops the least recently used tile once a put makes the size 51. An 8x8 grid puts 64 tiles,
     * so only the last 50 put stay cached.
     */
    private final Map<String, BufferedImage> tileCache = Collections.synchronizedMap(
            new LinkedHashMap<String, BufferedImage>(MAX_CACHE_SIZE + 1, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, BufferedImage> eldest) {
                    return size() > MAX_CACHE_SIZE;
                }
            }
    );

    /**
     * Holds the URLs with a background load in flight. Renders for any grid of the same URL return
     * without drawing until the load ends.
     */
    private final Map<String, Boolean> loadingShield = new ConcurrentHashMap<>();

    // Largest grid side: 16x16 maps are an image of 2048x2048 pixels.
    private static final int MAX_GRID_SIDE = 16;
    // Largest image file that is downloaded (10 MiB), and how many redirects are followed.
    private static final int MAX_IMAGE_BYTES = 10 * 1024 * 1024;
    private static final int MAX_REDIRECTS = 5;

    @Override
    public String getName() {
        return "MapArt";
    }

    @Override
    public void onEnable() {
        if (AlnoVo.getInstance().getCommand("mapart") != null)
            AlnoVo.getInstance().getCommand("mapart").setExecutor(this);
        // Storage must be loaded before `reloadMaps`, which reads `active_maps` from
        // `storageConfig`.
        initStorage();
        reloadMaps();
    }

    @Override
    public void onDisable() {
        saveStorage();
        tileCache.clear();
    }

    private void initStorage() {
        storageFile = new File(AlnoVo.getInstance().getDataFolder(), "mapart.yml");
        // If creating the file fails, it is only logged, and `loadConfiguration` still yields a
        // configuration to work with.
        if (!storageFile.exists()) {
            try {
                storageFile.createNewFile();
            } catch (IOException e) {
                AlnoVo.getInstance().getLogger().severe("Fehler beim Erstellen der mapart.yml: " + e.getMessage());
            }
        }
        storageConfig = YamlConfiguration.loadConfiguration(storageFile);
    }

    private void saveStorage() {
        try {
            storageConfig.save(storageFile);
        } catch (IOException e) {
            AlnoVo.getInstance().getLogger().severe("Fehler beim Speichern der mapart.yml: " + e.getMessage());
        }
    }

    /**
     * Re-attaches a renderer to every stored map id. Keys that are not numbers, or any other
     * exception, skip that entry without a message, and missing ints read as 0.
     */
    private void reloadMaps() {
        ConfigurationSection section = storageConfig.getConfigurationSection("active_maps");
        if (section == null) return;
        for (String idStr : section.getKeys(false)) {
            try {
                int mapId = Integer.parseInt(idStr);
                String url = section.getString(idStr + ".url");
                int x = section.getInt(idStr + ".x");
                int y = section.getInt(idStr + ".y");
                int totalW = section.getInt(idStr + ".totalW");
                int totalH = section.getInt(idStr + ".totalH");
                // Ids the server no longer knows return null and are left in storage untouched.
                MapView view = Bukkit.getMap(mapId);
                if (view != null) applyRenderer(view, url, x, y, totalW, totalH);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        // Non-player senders get no reply, but returning true keeps the usage message from
        // showing.
        if (!(sender instanceof Player player)) return true;

        // PERMISSION CHECK
        if (!player.hasPermission("alnovo.mapart")) {
            player.sendMessage(LangManager.getPrefix() + "§cKeine Rechte.");
            return true;
        }

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        if (args[0].equalsIgnoreCase("delete")) {
            // `/mapart delete` uses radius 3. `/mapart delete 5` uses 5, and more arguments than
            // two fall back to 3.
            int radius = 3;
            if (args.length == 2) {
                try {
                    radius = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                    player.sendMessage(LangManager.getPrefix() + "§cUngültiger Radius.");
                    return true;
                }
            }
            deleteNearbyMaps(player, radius);
            return true;
        }

        if (args.length != 2) {
            sendHelp(player);
            return true;
        }

        // The ray is traced at most 5 blocks from the player's eyes.
        RayTraceResult rayTrace = player.rayTraceBlocks(5);
        if (rayTrace == null || rayTrace.getHitBlock() == null || rayTrace.getHitBlockFace() == null) {
            player.sendMessage(LangManager.getPrefix() + "§cBitte schaue eine Wand direkt an.");
            return true;
        }

        Block targetBlock = rayTrace.getHitBlock();
        BlockFace hitFace = rayTrace.getHitBlockFace();

        // Only the four side faces reach `createRaster`.
        if (hitFace == BlockFace.UP || hitFace == BlockFace.DOWN) {
            player.sendMessage(LangManager.getPrefix() + "§cAktuell nur an vertikalen Wänden möglich.");
            return true;
        }

        String url = args[0];
        if (!isWebUrl(url)) {
            player.sendMessage(LangManager.getPrefix() + "§cUngültige URL (nur http/https).");
            return true;
        }
        int w, h;
        try {
            // Parses "6x4" as w=6, h=4. A missing part such as "6" throws an index exception,
            // which the broad catch turns into the same format message.
            String[] parts = args[1].toLowerCase().split("x");
            w = Integer.parseInt(parts[0]);
            h = Integer.parseInt(parts[1]);
            if (w < 1 || h < 1) throw new NumberFormatException();
        } catch (Exception e) {
            player.sendMessage(LangManager.getPrefix() + "§cUngültiges Format (z.B. 6x4).");
            return true;
        }
        // The cap of 16 limits work to 16*16 = 256 frames and a scaled image of 2048x2048.
        if (w > MAX_GRID_SIDE || h > MAX_GRID_SIDE) {
            player.sendMessage(LangManager.getPrefix() + "§cDas Raster ist zu groß (höchstens " + MAX_GRID_SIDE + "x" + MAX_GRID_SIDE + ").");
            return true;
        }

        player.sendMessage(LangManager.getPrefix() + "§7Bild wird verarbeitet...");
        createRaster(player, targetBlock, hitFace, url, w, h);
        return true;
    }

    /**
     * Only the protocol is checked here. The host is checked later, in `download`.
     */
    private static boolean isWebUrl(String url) {
        try {
            String protocol = new URL(url).getProtocol();
            return protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https");
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Downloads an image for the async loader: http/https only, no host inside the own network
     * (loopback, private, link-local, unique-local) unless mapart.allow-local-addresses is set,
     * each redirect checked the same way, with time-outs and at most MAX_IMAGE_BYTES.
     */
    private static byte[] download(String url) throws IOException {
        // Read on each call, so a config reload takes effect for the next download.
        boolean allowLocal = AlnoVo.getInstance().getConfig().getBoolean("mapart.allow-local-addresses", false);
        URL current = new URL(url);
        // Runs up to MAX_REDIRECTS + 1 = 6 requests: the first one plus five redirects.
        for (int redirects = 0; redirects <= MAX_REDIRECTS; redirects++) {
            if (!isWebUrl(current.toString())) throw new IOException("Nicht unterstütztes URL-Schema: " + current);
            // Every address the host resolves to is checked, so a name with one public and one
            // local address is still rejected.
            for (InetAddress address : InetAddress.getAllByName(current.getHost())) {
                // The IPv6 test masks the first byte: 0xfd & 0xfe = 0xfc, so fc00::/7 unique-local
                // addresses are rejected.
                if (!allowLocal && (address.isLoopbackAddress() || address.isSiteLocalAddress() || address.isLinkLocalAddress()
                        || address.isAnyLocalAddress() || address.isMulticastAddress()
                        || address instanceof Inet6Address && (address.getAddress()[0] & 0xfe) == 0xfc))
                    throw new IOException("Adresse im eigenen Netz nicht erlaubt: " + current.getHost());
            }
            HttpURLConnection connection = (HttpURLConnection) current.openConnection();
            // Redirects are followed by hand so each new target passes the scheme and address
            // checks above.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            // A relative Location is resolved against the current URL. A 3xx status without
            // Location falls through and reads the body.
            if (status >= 300 && status < 400 && location != null) {
                current = new URL(current, location);
                connection.disconnect();
                continue;
            }
            try (InputStream in = connection.getInputStream()) {
                // Reading one byte past the limit tells an exactly 10 MiB body, which is accepted,
                // apart from a larger one, which is rejected.
                byte[] data = in.readNBytes(MAX_IMAGE_BYTES + 1);
                if (data.length > MAX_IMAGE_BYTES) throw new IOException("Bild größer als " + MAX_IMAGE_BYTES + " Bytes: " + url);
                return data;
            }
        }
        throw new IOException("Zu viele Weiterleitungen: " + url);
    }

    private void sendHelp(Player p) {
        p.sendMessage("§8§m------------------------------------");
        p.sendMessage("§6§lNexus MapArt");
        p.sendMessage("§e/mapart <URL> <BxH> §7- Bild erstellen");
        p.sendMessage("§e/mapart delete [Radius] §7- Bilder in der Nähe löschen");
        p.sendMessage("§8§m------------------------------------");
    }

    /**
     * `getNearbyEntities` takes half-extents, so radius 3 searches a 6x6x6 box around the player.
     */
    private void deleteNearbyMaps(Player player, int radius) {
        // Zähler, der innerhalb des Lambdas verändert werden kann
        AtomicInteger count = new AtomicInteger(0);

        player.getNearbyEntities(radius, radius, radius).forEach(e -> {
            if (e instanceof ItemFrame frame) {
                ItemStack item = frame.getItem();
                if (item != null && item.getType() == Material.FILLED_MAP) {
                    if (item.getItemMeta() instanceof MapMeta meta && meta.hasMapView()) {
                        int id = meta.getMapView().getId();
                        // Only frames whose map is recorded by this module are removed. The stored
                        // entry goes first, then the entity.
                        if (storageConfig.contains("active_maps." + id)) {
                            storageConfig.set("active_maps." + id, null);
                            frame.remove();
                            count.incrementAndGet();
                        }
                    }
                }
            }
        });
        // Storage is saved once after the loop, even when nothing was removed.
        saveStorage();
        player.sendMessage(LangManager.getPrefix() + "§aErfolgreich §e" + count.get() + " §aKartenelemente gelöscht.");
    }

    private void createRaster(Player player, Block startBlock, BlockFace face, String url, int gridW, int gridH) {
        // This is the direction that reads as right to a viewer facing the wall. For a NORTH face
        // the viewer looks south, so right is WEST.
        BlockFace rightDirection;
        switch (face) {
            case NORTH -> rightDirection = BlockFace.WEST;
            case SOUTH -> rightDirection = BlockFace.EAST;
            case EAST -> rightDirection = BlockFace.NORTH;
            case WEST -> rightDirection = BlockFace.SOUTH;
            default -> rightDirection = BlockFace.EAST;
        }

        // Frames go into the air block in front of the hit face. The top-left tile sits in front
        // of the block looked at, and the grid grows right and down.
        Block origin = startBlock.getRelative(face);
        int failed = 0;

        for (int y = 0; y < gridH; y++) {
            for (int x = 0; x < gridW; x++) {
                // Tile (x, y) is placed x blocks right and y blocks down, matching the tile
                // indices used for the image slices.
                Block currentPos = origin.getRelative(rightDirection, x).getRelative(BlockFace.DOWN, y);
                if (!spawnPersistentFrame(player, currentPos, face, url, x, y, gridW, gridH)) failed++;
            }
        }
        if (failed > 0)
            player.sendMessage(LangManager.getPrefix() + "§c" + failed + " von " + (gridW * gridH) + " Rahmen konnten nicht platziert werden.");
        else
            player.sendMessage(LangManager.getPrefix() + "§aBild-Raster wurde permanent platziert!");
    }

    private boolean spawnPersistentFrame(Player player, Block pos, BlockFace face, String url, int x, int y, int totalW, int totalH) {
        // The map view and its renderer exist before the frame is spawned, so the map can render
        // as soon as the frame shows it.
        MapView view = Bukkit.createMap(player.getWorld());
        applyRenderer(view, url, x, y, totalW, totalH);

        // Storage is saved once per tile, so a 16x16 grid writes the file 256 times.
        String path = "active_maps." + view.getId();
        storageConfig.set(path + ".url", url);
        storageConfig.set(path + ".x", x);
        storageConfig.set(path + ".y", y);
        storageConfig.set(path + ".totalW", totalW);
        storageConfig.set(path + ".totalH", totalH);
        saveStorage();

        ItemStack mapStack = new ItemStack(Material.FILLED_MAP);
        MapMeta meta = (MapMeta) mapStack.getItemMeta();
        if (meta != null) {
            meta.setMapView(view);
            mapStack.setItemMeta(meta);
        }

        // Spawning can throw when no frame fits at the position. The entry is then removed again,
        // and the failure is counted by `createRaster`.
        try {
            ItemFrame frame = player.getWorld().spawn(pos.getLocation(), ItemFrame.class);
            frame.setFacingDirection(face);
            frame.setItem(mapStack);
            frame.setVisible(false);
            frame.setFixed(true);
        } catch (Exception e) {
            // A frame that cannot be placed, e.g. in blocked space, leaves no stored map behind.
            storageConfig.set(path, null);
            saveStorage();
            return false;
        }
        return true;
    }

    private void applyRenderer(MapView view, String url, int tileX, int tileY, int totalW, int totalH) {
        // Removing the existing renderers, including the default one, leaves only the image tile
        // on the map.
        view.getRenderers().forEach(view::removeRenderer);
        view.addRenderer(new MapRenderer() {
            // The key is URL, grid size and tile, for example "<url>_6x4_2_1", so the same URL at
            // another size gets separate tiles.
            private final String cacheKey = url + "_" + totalW + "x" + totalH + "_" + tileX + "_" + tileY;
            // Limits the load warning to once per renderer, not once per failed attempt.
            private boolean errorLogged = false;

            @Override
            public void render(@NotNull MapView map, @NotNull MapCanvas canvas, @NotNull Player p) {
                // One lookup, so an entry evicted by the loader in between cannot give a null image.
                BufferedImage tile = tileCache.get(cacheKey);
                if (tile != null) {
                    canvas.drawImage(0, 0, tile);
                    return;
                }

                // Render runs for each viewing player, so without this guard every miss would
                // start another download.
                if (loadingShield.containsKey(url)) return;
                loadingShield.put(url, true);

                Bukkit.getScheduler().runTaskAsynchronously(AlnoVo.getInstance(), () -> {
                    try {
                        // Stored URLs from `mapart.yml` are checked again, since they did not pass
                        // through `onCommand`.
                        if (!isWebUrl(url)) throw new IOException("Nicht unterstütztes URL-Schema: " + url);
                        // `ImageIO.read` returns null for bytes it cannot decode. Then nothing is
                        // cached, and a later render tries again.
                        BufferedImage original = ImageIO.read(new ByteArrayInputStream(download(url)));
                        if (original != null) {
                            // A 6x4 grid scales the image to 768x512, stretching it to the grid's
                            // aspect ratio.
                            int targetW = totalW * 128;
                            int targetH = totalH * 128;

                            BufferedImage fullScaled = new BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_ARGB);
                            Graphics2D g = fullScaled.createGraphics();
                            g.drawImage(original.getScaledInstance(targetW, targetH, Image.SCALE_SMOOTH), 0, 0, null);
                            g.dispose();

                            // Das skalierte Bild in 128x128-Kacheln zerlegen und alle im Cache ablegen
                            for (int ty = 0; ty < totalH; ty++) {
                                for (int tx = 0; tx < totalW; tx++) {
                                    String key = url + "_" + totalW + "x" + totalH + "_" + tx + "_" + ty;
                                    // Tile (2,1) is the 128x128 region starting at pixel
                                    // (256,128). Every tile of the grid is cached from one
                                    // download, not only the tile that asked.
                                    tileCache.put(key, fullScaled.getSubimage(tx * 128, ty * 128, 128, 128));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An empty or unreadable stream is not an exception. Only failures such as
                        // a refused address, a time-out or an oversized body log this warning.
                        if (!errorLogged) {
                            AlnoVo.getInstance().getLogger().warning("Fehler beim Laden von MapArt: " + url);
                            errorLogged = true;
                        }
                    } finally {
                        // Clearing the guard in `finally` lets the next render miss retry after
                        // either success or failure.
                        loadingShield.remove(url);
                    }
                });
            }
        });
    }
}

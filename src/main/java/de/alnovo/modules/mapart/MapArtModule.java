package de.alnovo.modules.mapart;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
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

public class MapArtModule implements de.alnovo.api.Module, CommandExecutor {

    private File storageFile;
    private FileConfiguration storageConfig;

    // SICHERHEIT: Cache begrenzen, um RAM-Explosionen zu vermeiden
    private static final int MAX_CACHE_SIZE = 50;
    private final Map<String, BufferedImage> tileCache = Collections.synchronizedMap(
            new LinkedHashMap<String, BufferedImage>(MAX_CACHE_SIZE + 1, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, BufferedImage> eldest) {
                    return size() > MAX_CACHE_SIZE;
                }
            }
    );

    private final Map<String, Boolean> loadingShield = new ConcurrentHashMap<>();

    @Override
    public String getName() {
        return "MapArt";
    }

    @Override
    public void onEnable() {
        if (AlnoVo.getInstance().getCommand("mapart") != null)
            AlnoVo.getInstance().getCommand("mapart").setExecutor(this);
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
                MapView view = Bukkit.getMap(mapId);
                if (view != null) applyRenderer(view, url, x, y, totalW, totalH);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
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

        RayTraceResult rayTrace = player.rayTraceBlocks(5);
        if (rayTrace == null || rayTrace.getHitBlock() == null || rayTrace.getHitBlockFace() == null) {
            player.sendMessage(LangManager.getPrefix() + "§cBitte schaue eine Wand direkt an.");
            return true;
        }

        Block targetBlock = rayTrace.getHitBlock();
        BlockFace hitFace = rayTrace.getHitBlockFace();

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
            String[] parts = args[1].toLowerCase().split("x");
            w = Integer.parseInt(parts[0]);
            h = Integer.parseInt(parts[1]);
            if (w < 1 || h < 1) throw new NumberFormatException();
        } catch (Exception e) {
            player.sendMessage(LangManager.getPrefix() + "§cUngültiges Format (z.B. 6x4).");
            return true;
        }

        player.sendMessage(LangManager.getPrefix() + "§7Bild wird verarbeitet...");
        createRaster(player, targetBlock, hitFace, url, w, h);
        return true;
    }

    private static boolean isWebUrl(String url) {
        try {
            String protocol = new URL(url).getProtocol();
            return protocol.equalsIgnoreCase("http") || protocol.equalsIgnoreCase("https");
        } catch (MalformedURLException e) {
            return false;
        }
    }

    private void sendHelp(Player p) {
        p.sendMessage("§8§m------------------------------------");
        p.sendMessage("§6§lNexus MapArt");
        p.sendMessage("§e/mapart <URL> <BxH> §7- Bild erstellen");
        p.sendMessage("§e/mapart delete [Radius] §7- Bilder in der Nähe löschen");
        p.sendMessage("§8§m------------------------------------");
    }

    private void deleteNearbyMaps(Player player, int radius) {
        // Zähler, der innerhalb des Lambdas verändert werden kann
        AtomicInteger count = new AtomicInteger(0);

        player.getNearbyEntities(radius, radius, radius).forEach(e -> {
            if (e instanceof ItemFrame frame) {
                ItemStack item = frame.getItem();
                if (item != null && item.getType() == Material.FILLED_MAP) {
                    if (item.getItemMeta() instanceof org.bukkit.inventory.meta.MapMeta meta && meta.hasMapView()) {
                        int id = meta.getMapView().getId();
                        if (storageConfig.contains("active_maps." + id)) {
                            storageConfig.set("active_maps." + id, null);
                            frame.remove();
                            count.incrementAndGet();
                        }
                    }
                }
            }
        });
        saveStorage();
        player.sendMessage(LangManager.getPrefix() + "§aErfolgreich §e" + count.get() + " §aKartenelemente gelöscht.");
    }

    private void createRaster(Player player, Block startBlock, BlockFace face, String url, int gridW, int gridH) {
        BlockFace rightDirection;
        switch (face) {
            case NORTH -> rightDirection = BlockFace.WEST;
            case SOUTH -> rightDirection = BlockFace.EAST;
            case EAST -> rightDirection = BlockFace.NORTH;
            case WEST -> rightDirection = BlockFace.SOUTH;
            default -> rightDirection = BlockFace.EAST;
        }

        Block origin = startBlock.getRelative(face);

        for (int y = 0; y < gridH; y++) {
            for (int x = 0; x < gridW; x++) {
                Block currentPos = origin.getRelative(rightDirection, x).getRelative(BlockFace.DOWN, y);
                spawnPersistentFrame(player, currentPos, face, url, x, y, gridW, gridH);
            }
        }
        player.sendMessage(LangManager.getPrefix() + "§aBild-Raster wurde permanent platziert!");
    }

    private void spawnPersistentFrame(Player player, Block pos, BlockFace face, String url, int x, int y, int totalW, int totalH) {
        MapView view = Bukkit.createMap(player.getWorld());
        applyRenderer(view, url, x, y, totalW, totalH);

        String path = "active_maps." + view.getId();
        storageConfig.set(path + ".url", url);
        storageConfig.set(path + ".x", x);
        storageConfig.set(path + ".y", y);
        storageConfig.set(path + ".totalW", totalW);
        storageConfig.set(path + ".totalH", totalH);
        saveStorage();

        ItemStack mapStack = new ItemStack(Material.FILLED_MAP);
        org.bukkit.inventory.meta.MapMeta meta = (org.bukkit.inventory.meta.MapMeta) mapStack.getItemMeta();
        if (meta != null) {
            meta.setMapView(view);
            mapStack.setItemMeta(meta);
        }

        try {
            ItemFrame frame = (ItemFrame) player.getWorld().spawn(pos.getLocation(), ItemFrame.class);
            frame.setFacingDirection(face);
            frame.setItem(mapStack);
            frame.setVisible(false);
            frame.setFixed(true);
        } catch (Exception ignored) {}
    }

    private void applyRenderer(MapView view, String url, int tileX, int tileY, int totalW, int totalH) {
        view.getRenderers().forEach(view::removeRenderer);
        view.addRenderer(new MapRenderer() {
            private final String cacheKey = url + "_" + totalW + "x" + totalH + "_" + tileX + "_" + tileY;
            private boolean errorLogged = false;

            @Override
            public void render(@NotNull MapView map, @NotNull MapCanvas canvas, @NotNull Player p) {
                if (tileCache.containsKey(cacheKey)) {
                    canvas.drawImage(0, 0, tileCache.get(cacheKey));
                    return;
                }

                if (loadingShield.containsKey(url)) return;
                loadingShield.put(url, true);

                Bukkit.getScheduler().runTaskAsynchronously(AlnoVo.getInstance(), () -> {
                    try {
                        if (!isWebUrl(url)) throw new IOException("Nicht unterstütztes URL-Schema: " + url);
                        BufferedImage original = ImageIO.read(new URL(url));
                        if (original != null) {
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
                                    tileCache.put(key, fullScaled.getSubimage(tx * 128, ty * 128, 128, 128));
                                }
                            }
                        }
                    } catch (Exception e) {
                        if (!errorLogged) {
                            AlnoVo.getInstance().getLogger().warning("Fehler beim Laden von MapArt: " + url);
                            errorLogged = true;
                        }
                    } finally {
                        loadingShield.remove(url);
                    }
                });
            }
        });
    }
}

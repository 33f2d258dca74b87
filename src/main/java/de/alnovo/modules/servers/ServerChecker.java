/*
 * Marks armor stands whose proxied server cannot be reached. A repeating main-thread task walks
 * every armor stand in every world and picks those with an "ascmd:" tag whose fourth part is
 * Bungee. It resolves the fifth part to a servers entry in the config and probes that ip and port
 * with a TCP connect off the main thread. The result comes back to the main thread, which either
 * shows an offline label on the stand or restores its name from an asname or as_displayname tag.
 * startGlobalChecker cancels any earlier timer before storing the new one in a static field.
 */
package de.alnovo.modules.servers;

import de.alnovo.AlnoVo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.entity.ArmorStand;
import org.bukkit.scheduler.BukkitTask;

public class ServerChecker {

    /**
     * Null when no checker has been started or after stopGlobalChecker ran on a live task.
     */
    private static BukkitTask globalCheckerTask = null;

    /**
     * Prüft, ob ein Server auf (IP, Port) erreichbar ist.
     * @param ip IP-Adresse
     * @param port Port
     * @return CompletableFuture<Boolean> -> true = online, false = offline
     */
    public static CompletableFuture<Boolean> isOnline(String ip, int port) {
        // supplyAsync without an executor runs the probe on the common ForkJoinPool; any
        // IOException, such as a refused connection or a connect taking longer than 500 ms, counts
        // as offline.
        return CompletableFuture.supplyAsync(() -> {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(ip, port), 500);
                return true;
            } catch (IOException e) {
                return false;
            }
        });
    }

    /**
     * Startet zentral den Check für alle Armor Stands mit Tag "ascmd:...:bungee:ServerName"
     */
    public static void startGlobalChecker() {
        stopGlobalChecker();
        
        // Runs on the main thread, as world and entity access requires. The delay is 100 ticks and
        // the period 200 ticks; at 20 ticks per second the first pass comes after about 5 seconds
        // and then one every 10 seconds.
        globalCheckerTask = Bukkit.getScheduler().runTaskTimer(AlnoVo.getInstance(), () -> {
            for (World world : Bukkit.getWorlds()) {
                for (ArmorStand as : world.getEntitiesByClass(ArmorStand.class)) {
                    checkAndUpdateArmorStand(as);
                }
            }
        }, 100L, 200L); // Alle 10 Sekunden
    }

    /**
     * Does nothing when no task is stored, so startGlobalChecker can call it unconditionally.
     */
    public static void stopGlobalChecker() {
        if (globalCheckerTask != null && !globalCheckerTask.isCancelled()) {
            globalCheckerTask.cancel();
            globalCheckerTask = null;
        }
    }

    private static void checkAndUpdateArmorStand(ArmorStand as) {
        // Tag "ascmd:..." mit mindestens 5 Teilen
        for (String tag : as.getScoreboardTags()) {
            if (!tag.startsWith("ascmd:")) continue;
            
            // For example "ascmd:x:y:bungee:Lobby" splits into five parts, parts[3] "bungee"
            // passes the case-insensitive check and parts[4] gives "Lobby"; a server name
            // containing ':' would be cut at that colon.
            String[] parts = tag.split(":");
            // parts[0] = "ascmd"
            // parts[3] = "Bungee"
            // parts[4] = "ServerName"
            
            if (parts.length < 5) continue;
            if (!parts[3].equalsIgnoreCase("Bungee")) continue; // Groß/Klein egal

            String serverName = parts[4];

            // Server in config.yml suchen (Groß/Klein egal)
            String configKey = null;
            // Keys are compared case-insensitively, so a tag naming "lobby" finds a "Lobby"
            // section; the first match in key order wins.
            if (AlnoVo.getInstance().getConfig().getConfigurationSection("servers") != null) {
                for (String key : AlnoVo.getInstance().getConfig().getConfigurationSection("servers").getKeys(false)) {
                    if (key.equalsIgnoreCase(serverName)) {
                        configKey = key;
                        break;
                    }
                }
            }
            
            if (configKey == null) continue;

            String ip = AlnoVo.getInstance().getConfig().getString("servers." + configKey + ".ip");
            // getInt yields 0 when port is missing; only a missing ip makes the stand skip the
            // probe.
            int port = AlnoVo.getInstance().getConfig().getInt("servers." + configKey + ".port");

            if (ip == null) continue;

            // The probe's callback is handed to runTask so the entity is only touched on the main
            // thread. After one tag has been dispatched, the loop breaks, so each stand is probed
            // at most once per pass.
            isOnline(ip, port).thenAccept(online -> {
                Bukkit.getScheduler().runTask(AlnoVo.getInstance(), () -> {
                    // The stand may have been removed or unloaded while the probe ran.
                    if (!as.isValid()) return;

                    if (online) {
                        restoreName(as);
                    } else {
                        String offlineText = "§c● §lOFFLINE §c●";
                        // The name is written only when it differs, so repeated offline passes
                        // leave an unchanged stand alone.
                        if (!offlineText.equals(as.getCustomName())) {
                            as.setCustomName(offlineText);
                            as.setCustomNameVisible(true);
                        }
                    }
                });
            });
            
            // Wenn wir den Bungee-Tag gefunden haben, brauchen wir die restlichen Tags nicht mehr durchsuchen
            break; 
        }
    }

    /**
     * Uses the first asname: or as_displayname: tag: it takes the text after the first colon,
     * turns each "§§" into ":" and translates & colour codes. So "asname:&aLobby§§1" becomes a
     * green "Lobby:1". A stand without such a tag keeps its current name, including the offline
     * label.
     */
    private static void restoreName(ArmorStand as) {
        for (String t : as.getScoreboardTags()) {
            if (t.startsWith("asname:") || t.startsWith("as_displayname:")) {
                String originalName = t.substring(t.indexOf(':') + 1).replace("§§", ":");
                String translatedName = ChatColor.translateAlternateColorCodes('&', originalName);
                if (!translatedName.equals(as.getCustomName())) {
                    as.setCustomName(translatedName);
                    as.setCustomNameVisible(true);
                }
                return; 
            }
        }
    }
}

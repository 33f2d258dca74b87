/*
 * Keeps portals in an insertion-ordered map keyed by name, loaded from portals.yml in onEnable;
 * each mutator (create, set position, destination, particle or return spawn, delete) changes the
 * map and then rewrites the whole file. A timer started in onEnable outlines every portal's box
 * with its particle every 20 ticks. Each move event tests the destination against the portals in
 * map order, and the first matching box is used only when the player was not already recorded in
 * that same portal. SERVER portals send a BungeeCord Connect request; any other type teleports
 * within this server.
 */
package de.alnovo.modules.portal;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import de.alnovo.AlnoVo;
import de.alnovo.api.Module;
import de.alnovo.utils.LangManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;

/**
 * Keeps the portals by name, persists them in portals.yml on every change, shows their particles
 * and uses a portal when a player walks into its box.
 */
public class PortalManager implements Module, Listener {

    private final AlnoVo plugin;
    private final File file;
    /**
     * Insertion order means that where boxes overlap, the portal loaded or created first wins in
     * onMove, and savePortals writes the portals in the same stable order.
     */
    private final Map<String, Portal> portals = new LinkedHashMap<>();
    // Portal each player currently stands in, so a portal is used once per entry.
    private final Map<UUID, String> insidePortal = new HashMap<>();
    /**
     * Null until onEnable runs, which is why onDisable checks it before cancelling.
     */
    private BukkitTask particleTask;

    public PortalManager(AlnoVo plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "portals.yml");
    }

    @Override
    public String getName() { return "Portals"; }

    @Override
    public void onEnable() {
        loadPortals();
        Bukkit.getPluginManager().registerEvents(this, plugin);
        // The first run comes after 20 ticks and then every 20 ticks; the task is kept so
        // onDisable can cancel it.
        particleTask = Bukkit.getScheduler().runTaskTimer(plugin, this::showParticles, 20L, 20L);
    }

    @Override
    public void onDisable() {
        HandlerList.unregisterAll(this);
        if (particleTask != null) particleTask.cancel();
        // With the record cleared, a player who is still in a portal after a re-enable uses it
        // again on their next move.
        insidePortal.clear();
    }

    public void loadPortals() {
        // Clearing first makes this a full reload, so portals removed from the file do not linger
        // in memory.
        portals.clear();
        FileConfiguration config = YamlConfiguration.loadConfiguration(file);
        // Only top-level keys are read, one per portal. A missing type becomes "SERVER". Missing
        // corners, destination or return spawn come back as null, and isInside, showParticles and
        // usePortal each check for that.
        for (String name : config.getKeys(false)) {
            Portal portal = new Portal(name, config.getString(name + ".type", "SERVER"));
            portal.setPos1(config.getLocation(name + ".pos1"));
            portal.setPos2(config.getLocation(name + ".pos2"));
            portal.setDestination(config.getString(name + ".destination"));
            try {
                portal.setParticle(Particle.valueOf(config.getString(name + ".particle", "PORTAL")));
            } catch (IllegalArgumentException ignored) {
                // An unknown particle name keeps the default.
            }
            portal.setReturnSpawn(config.getLocation(name + ".returnspawn"));
            portals.put(name, portal);
        }
    }

    private void savePortals() {
        // A fresh configuration is built from the map on every save, so the file mirrors memory
        // and deleted portals disappear from it. A failed write is only logged, and the change
        // stays in memory.
        FileConfiguration config = new YamlConfiguration();
        for (Portal portal : portals.values()) {
            String path = portal.getName();
            config.set(path + ".type", portal.getType());
            config.set(path + ".pos1", portal.getPos1());
            config.set(path + ".pos2", portal.getPos2());
            config.set(path + ".destination", portal.getDestination());
            config.set(path + ".particle", portal.getParticle().name());
            config.set(path + ".returnspawn", portal.getReturnSpawn());
        }
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Fehler beim Speichern der Portale: " + e.getMessage());
        }
    }

    public void createPortal(String name, String type, Player player) {
        // Names are case-sensitive map keys, so "Lobby" and "lobby" are two separate portals.
        if (portals.containsKey(name)) {
            player.sendMessage(LangManager.getPrefix() + "§cEin Portal mit dem Namen §e" + name + " §cexistiert bereits.");
            return;
        }
        Portal portal = new Portal(name, type);
        Location sel1 = PortalCommand.getSelection1(player);
        Location sel2 = PortalCommand.getSelection2(player);
        // Both corners must be selected. With one or none, the portal is saved without a box and
        // cannot be entered until both positions are set. Cloning keeps later selection changes
        // from moving the portal.
        boolean withSelection = sel1 != null && sel2 != null;
        if (withSelection) {
            portal.setPos1(sel1.clone());
            portal.setPos2(sel2.clone());
        }
        portals.put(name, portal);
        savePortals();
        player.sendMessage(LangManager.getPrefix() + "§aPortal §e" + name + " §a(" + type + ") erstellt.");
        if (!withSelection) {
            player.sendMessage("§7Markiere den Bereich mit der Portalwand oder nutze §e/portal setpos1/setpos2 " + name);
        }
    }

    public boolean setPortalPos(String name, int pos, Location loc) {
        Portal portal = portals.get(name);
        if (portal == null) return false;
        // Any pos other than 1 sets the second corner.
        if (pos == 1) portal.setPos1(loc.clone());
        else portal.setPos2(loc.clone());
        savePortals();
        return true;
    }

    public boolean setDestination(String name, String destination) {
        Portal portal = portals.get(name);
        if (portal == null) return false;
        portal.setDestination(destination);
        savePortals();
        return true;
    }

    public boolean setParticle(String name, String particleName) {
        Portal portal = portals.get(name);
        if (portal == null) return false;
        try {
            // Uppercasing lets "flame" match FLAME. An unknown name returns false before saving
            // and keeps the old particle.
            portal.setParticle(Particle.valueOf(particleName.toUpperCase()));
        } catch (IllegalArgumentException e) {
            return false;
        }
        savePortals();
        return true;
    }

    public boolean setPortalReturnSpawn(String name, Location loc) {
        Portal portal = portals.get(name);
        if (portal == null) return false;
        portal.setReturnSpawn(loc);
        savePortals();
        return true;
    }

    public void deletePortal(String name) {
        // Saves only when a portal was actually removed, so deleting an unknown name changes
        // nothing.
        if (portals.remove(name) != null) savePortals();
    }

    public List<String> getPortalNames() {
        // A copy, so callers can keep or modify the list without touching the map.
        return new ArrayList<>(portals.keySet());
    }

    /** True when loc lies in the block box spanned by the portal's two corners (same world). */
    private boolean isInside(Portal portal, Location loc) {
        Location a = portal.getPos1();
        Location b = portal.getPos2();
        if (a == null || b == null || a.getWorld() == null || loc.getWorld() == null) return false;
        if (!a.getWorld().equals(loc.getWorld()) || !a.getWorld().equals(b.getWorld())) return false;
        // Comparing block coordinates makes both corners inclusive. With corners at block x 10 and
        // 12, blocks 10, 11 and 12 count, so a player at x 12.9 (block 12) is inside and one at
        // 13.0 is not.
        return loc.getBlockX() >= Math.min(a.getBlockX(), b.getBlockX()) && loc.getBlockX() <= Math.max(a.getBlockX(), b.getBlockX())
                && loc.getBlockY() >= Math.min(a.getBlockY(), b.getBlockY()) && loc.getBlockY() <= Math.max(a.getBlockY(), b.getBlockY())
                && loc.getBlockZ() >= Math.min(a.getBlockZ(), b.getBlockZ()) && loc.getBlockZ() <= Math.max(a.getBlockZ(), b.getBlockZ());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        if (event.getTo() == null) return;
        Player player = event.getPlayer();
        Portal entered = null;
        for (Portal portal : portals.values()) {
            // The break makes the first match in map order the only portal considered.
            if (isInside(portal, event.getTo())) { entered = portal; break; }
        }
        if (entered == null) {
            // Leaving every box clears the record, so the portal triggers again on the next entry.
            insidePortal.remove(player.getUniqueId());
            return;
        }
        // Still standing in the portal used on entry: nothing happens until the player leaves it.
        if (entered.getName().equals(insidePortal.put(player.getUniqueId(), entered.getName()))) return;
        // put returned the previously recorded name. Walking straight from one portal's box into a
        // different one is therefore a fresh entry and reaches this call.
        usePortal(player, entered);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Dropping the record on quit means a player who rejoins inside a portal triggers it on
        // their first move.
        insidePortal.remove(event.getPlayer().getUniqueId());
    }

    private void usePortal(Player player, Portal portal) {
        String dest = portal.getDestination();
        if (dest == null || dest.isEmpty()) {
            player.sendMessage(LangManager.getPrefix() + "§cDieses Portal hat noch kein Ziel.");
            return;
        }
        // The comparison is exact and case-sensitive, so any other type string, including
        // "server", takes the world branch below.
        if (portal.getType().equals("SERVER")) {
            // BungeeCord "Connect": subchannel, then the target server, as in ASTListener.
            ByteArrayDataOutput out = ByteStreams.newDataOutput();
            out.writeUTF("Connect");
            out.writeUTF(dest);
            // Only the request leaves here; the actual server switch is done by the proxy after
            // this method returns.
            player.sendPluginMessage(plugin, "BungeeCord", out.toByteArray());
            player.sendMessage(LangManager.getPrefix() + "§7Du wirst mit §e" + dest + " §7verbunden...");
            // The player is put outside the portal so a failed or refused switch leaves them
            // standing beside it rather than in it.
            if (portal.getReturnSpawn() != null) player.teleport(portal.getReturnSpawn());
            return;
        }

        // WORLD destination: "world" or "world;x;y;z[;yaw]" as PortalCommand joins it.
        String[] parts = dest.split(";");
        World world = Bukkit.getWorld(parts[0]);
        if (world == null) {
            player.sendMessage(LangManager.getPrefix() + "§cDie Welt §e" + parts[0] + " §cwurde nicht gefunden.");
            return;
        }
        Location target = world.getSpawnLocation();
        if (parts.length >= 4) {
            try {
                target = new Location(world, Double.parseDouble(parts[1]), Double.parseDouble(parts[2]),
                        Double.parseDouble(parts[3]), parts.length >= 5 ? Float.parseFloat(parts[4]) : 0f, 0f);
            } catch (NumberFormatException e) {
                // A malformed number cancels the teleport with a message instead of falling back
                // to the world spawn.
                player.sendMessage(LangManager.getPrefix() + "§cUngültiges Portalziel: §e" + dest);
                return;
            }
        }
        player.teleport(target);
    }

    /** Draws each portal's particle along the edges of its block box. */
    private void showParticles() {
        for (Portal portal : portals.values()) {
            Location a = portal.getPos1();
            Location b = portal.getPos2();
            if (a == null || b == null || a.getWorld() == null || !a.getWorld().equals(b.getWorld())) continue;
            // The +1 moves each maximum to the far face of the last block, so the outline wraps
            // whole blocks. Corners at block y 64 and 66 give y from 64 to 67.
            double minX = Math.min(a.getBlockX(), b.getBlockX()), maxX = Math.max(a.getBlockX(), b.getBlockX()) + 1;
            double minY = Math.min(a.getBlockY(), b.getBlockY()), maxY = Math.max(a.getBlockY(), b.getBlockY()) + 1;
            double minZ = Math.min(a.getBlockZ(), b.getBlockZ()), maxZ = Math.max(a.getBlockZ(), b.getBlockZ()) + 1;
            // The try wraps the whole loop, so a particle that throws stops only this portal;
            // later portals are still drawn.
            try {
                // Because every bound is an integer, 0.5 steps land exactly on both min and max,
                // which the == tests below rely on. From 64 to 67 this gives seven y values: 64,
                // 64.5 … 67.
                for (double x = minX; x <= maxX; x += 0.5) {
                    for (double y = minY; y <= maxY; y += 0.5) {
                        for (double z = minZ; z <= maxZ; z += 0.5) {
                            // A point is on an edge when at least two of its coordinates lie on the box's faces.
                            int onFace = (x == minX || x == maxX ? 1 : 0) + (y == minY || y == maxY ? 1 : 0) + (z == minZ || z == maxZ ? 1 : 0);
                            // A value of 3 is a box corner; 1 marks a face interior point, and 0
                            // an inside point, both of which are skipped.
                            if (onFace >= 2) {
                                a.getWorld().spawnParticle(portal.getParticle(), new Location(a.getWorld(), x, y, z), 1, 0, 0, 0, 0);
                            }
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // Particles that need extra data (e.g. DUST) cannot be drawn without it; the portal stays invisible.
            }
        }
    }
}

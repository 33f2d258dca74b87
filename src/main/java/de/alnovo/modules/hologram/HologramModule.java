/*
 * Loads hologram definitions from holograms.yml into a map of NexusHologram by id. After a
 * one-second delay, it renders every hologram for every online player each 5 ticks. Listeners
 * advance a page on click, drop per-player entities on quit and world change, and hide other
 * players' display entities from a joining player. createHologram and removeHologram change both
 * the map and the config, then rewrite the file through saveHoloConfig. loadConfig must run before
 * loadHolograms, which reads the config it sets.
 */
package de.alnovo.modules.hologram;

import de.alnovo.AlnoVo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Interaction;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.scheduler.BukkitTask;

public class HologramModule implements de.alnovo.api.Module, Listener {

    /**
     * ConcurrentHashMap lets the API methods change entries while the render task iterates values.
     */
    private final Map<String, NexusHologram> holograms = new ConcurrentHashMap<>();
    private File file;
    private FileConfiguration config;
    private BukkitTask renderTask;

    @Override
    public String getName() {
        return "Holograms";
    }

    @Override
    public void onEnable() {
        loadConfig();
        loadHolograms();
        Bukkit.getPluginManager().registerEvents(this, AlnoVo.getInstance());

        // Starts after 20 ticks and repeats every 5. This loop is where per-player entities get
        // created, updated or dropped by distance.
        renderTask = Bukkit.getScheduler().runTaskTimer(AlnoVo.getInstance(), () -> {
            for (Player p : Bukkit.getOnlinePlayers()) {
                holograms.values().forEach(h -> h.renderForPlayer(p));
            }
        }, 20L, 5L);
    }

    private void loadConfig() {
        file = new File(AlnoVo.getInstance().getDataFolder(), "holograms.yml");
        config = YamlConfiguration.loadConfiguration(file);
    }

    private void loadHolograms() {
        // Entities are removed before the map is cleared, so a reload leaves no displays from the
        // old set behind.
        holograms.values().forEach(NexusHologram::removeAll);
        holograms.clear();

        for (String id : config.getKeys(false)) {
            String worldName = config.getString(id + ".world");
            // Entries with no world, or a world not loaded yet, are skipped but stay in the
            // config. The next save writes them back unchanged.
            if (worldName == null) continue;
            World w = Bukkit.getWorld(worldName);
            if (w == null) continue;

            Location loc = new Location(w, config.getDouble(id + ".x"), config.getDouble(id + ".y"), config.getDouble(id + ".z"));
            List<String> pages;
            // text may be a list of pages or a single string; if it is missing, the hologram gets
            // the one page "No Text".
            if(config.isList(id + ".text")) pages = config.getStringList(id + ".text");
            else { pages = new ArrayList<>(); pages.add(config.getString(id + ".text", "No Text")); }
            holograms.put(id, new NexusHologram(id, loc, pages));
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEntityEvent e) {
        // Only Interaction entities can be hologram click targets; the first hologram that owns
        // the clicked entity advances the page. The click comes once per hand; only the main hand
        // counts.
        if(!(e.getRightClicked() instanceof Interaction) || e.getHand() != EquipmentSlot.HAND) return;
        // Linear search over all holograms; break stops after the first owner, so one click
        // advances one page.
        for(NexusHologram holo : holograms.values()) {
            if(holo.isInteractionEntity(e.getRightClicked().getUniqueId())) {
                holo.nextPage(e.getPlayer());
                break;
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent e) {
        holograms.values().forEach(h -> h.removeForPlayer(e.getPlayer()));
    }

    @EventHandler
    public void onWorldChange(PlayerChangedWorldEvent e) {
        // Entities from the old world are dropped; the render task spawns new ones if the player
        // is near a hologram in the new world.
        holograms.values().forEach(h -> h.removeForPlayer(e.getPlayer()));
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Kleiner Delay, damit der Spieler sicher "in der Welt" ist, bevor wir fremde Hologramm-Entities verstecken
        Bukkit.getScheduler().runTaskLater(AlnoVo.getInstance(), () -> {
            Player p = e.getPlayer();
            // Gehe alle geladenen Entities in der Welt durch
            for (Entity entity : p.getWorld().getEntities()) {
                // Wenn es eine unserer Hologramm-Entities ist...
                if (entity.getCustomName() != null && entity.getCustomName().startsWith("nexus_h_")) {
                    // ...und sie NICHT dem Spieler selbst gehört (der Besitzer steht im Namen)...
                    if (holograms.keySet().stream().noneMatch(id -> entity.getCustomName().equals("nexus_h_" + id + "_" + p.getName()))) {
                        // ...dann verstecke sie fest für diesen Joiner!
                        p.hideEntity(AlnoVo.getInstance(), entity);
                    }
                }
            }
        }, 10L); // 0.5 Sekunden (10 Ticks) warten
    }

    // --- API ---
    public void createHologram(String id, Location loc, List<String> pages) {
        // Reusing an id first removes its entities and config entry and saves, then writes the new
        // definition.
        if (holograms.containsKey(id)) removeHologram(id);
        config.set(id + ".world", loc.getWorld().getName());
        config.set(id + ".x", loc.getX());
        config.set(id + ".y", loc.getY());
        config.set(id + ".z", loc.getZ());
        // Pages are stored as a list, so saveHoloConfig can read them back with getStringList.
        config.set(id + ".text", pages);
        saveHoloConfig();
        // The hologram keeps the same list object that was passed in, not a copy.
        holograms.put(id, new NexusHologram(id, loc, pages));
    }

    public void removeHologram(String id) {
        NexusHologram holo = holograms.remove(id);
        if (holo != null) {
            for (Player p : Bukkit.getOnlinePlayers()) {
                holo.removeForPlayer(p);
            }
            holo.removeAll();
        }
        // The config key is removed and saved even when no hologram with this id was loaded.
        config.set(id, null);
        saveHoloConfig();
    }

    public void reloadHolograms() {
        // Entities are removed per player first; loadHolograms then calls removeAll on the old
        // holograms before replacing them.
        for (Player p : Bukkit.getOnlinePlayers()) holograms.values().forEach(h -> h.removeForPlayer(p));
        loadConfig();
        loadHolograms();
    }

    private void saveHoloConfig() {
        try {
            // The file is written by hand with only world, x, y, z and a text list for each
            // top-level id, so other keys under an id are not written back.
            StringBuilder yaml = new StringBuilder();
            for(String id : config.getKeys(false)) {
                yaml.append(id).append(":\n");
                yaml.append("  world: ").append(quoteForYaml(config.getString(id + ".world", ""))).append("\n");
                yaml.append("  x: ").append(config.getDouble(id + ".x")).append("\n");
                yaml.append("  y: ").append(config.getDouble(id + ".y")).append("\n");
                yaml.append("  z: ").append(config.getDouble(id + ".z")).append("\n");
                yaml.append("  text:\n");
                for(String line : config.getStringList(id + ".text")) {
                    yaml.append("    - ").append(quoteForYaml(line)).append("\n");
                }
            }
            // Overwrites the whole file with the rebuilt text.
            Files.writeString(file.toPath(), yaml.toString());
        } catch (IOException e) {
            AlnoVo.getInstance().getLogger().severe("Konnte holograms.yml nicht speichern!");
            AlnoVo.getInstance().getLogger().severe("Fehler beim Speichern der Hologramme: " + e.getMessage());
        }
    }

    private String quoteForYaml(String value) {
        // Null becomes an empty quoted string, so the key still gets a value.
        if (value == null) return "''";
        // Every value gets single quotes with inner quotes doubled, e.g. it's becomes 'it''s', so no
        // character such as a leading bracket, dash or quote and no word such as true or null can
        // change what YAML reads back.
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Returns the live key view of the map, so later creates and removes show up in it.
     */
    public Set<String> getHologramIds() { return holograms.keySet(); }

    @Override
    public void onDisable() {
        HandlerList.unregisterAll(this);
        // The timer is cancelled before entities are removed, so a running render cannot spawn
        // them again after the clear.
        if (renderTask != null) renderTask.cancel();
        holograms.values().forEach(NexusHologram::removeAll);
        holograms.clear();
    }
}

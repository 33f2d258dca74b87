/*
 * Runs timed parkour on two numbered tracks. Admins store each track's start, finish and numbered
 * checkpoints in parkour.yml. A player's run picks a ready track, must pass the checkpoints in
 * order and, on finishing, records a per-track best time. Per-player run state lives in four
 * UUID-keyed maps: a key in startTime marks a running run, and stopParkour clears all four
 * together. A repeating particle task started by the constructor reads these maps to point at the
 * next target, while each run has its own action-bar timer that ends with the run. Every config
 * change is saved to disk at once.
 */
package de.alnovo.modules.parkour;

import de.alnovo.AlnoVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.UUID;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ParkourManager {

    private final AlnoVo plugin;
    private final File file;
    /**
     * Loaded only by loadConfig; every getter and setter reads or writes this object, and save
     * writes it back to the file.
     */
    private FileConfiguration config;

    /**
     * Start time in milliseconds; having an entry here is what isIngame, the particle task and
     * finishParkour treat as an active run.
     */
    private final Map<UUID, Long>     startTime           = new HashMap<>();
    private final Map<UUID, Location> lastCheckpointLoc   = new HashMap<>();  // letzter Checkpoint-Ort
    /**
     * Zero-based index into the track's ordered checkpoint list; it equals the list size once
     * every checkpoint has been reached, which unlocks the finish.
     */
    private final Map<UUID, Integer>  nextCheckpointIndex = new HashMap<>();
    private final Map<UUID, Integer>  activeTrack         = new HashMap<>();  // welche Strecke der Spieler läuft

    private final Random random = new Random();

    public ParkourManager(AlnoVo plugin) {
        this.plugin = plugin;
        this.file   = new File(plugin.getDataFolder(), "parkour.yml");

        // Order matters: the migration reads the config loaded here, and the particle task relies
        // on the maps already existing.
        loadConfig();
        migrateLegacyBestTimes();
        startParticleTask();
    }

    // ------------------------------------------------------------------
    // Setup & Persistenz
    // ------------------------------------------------------------------

    private void loadConfig() {
        // Creates an empty file on first start; if creation fails, the error is only logged and
        // loading still proceeds.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try { file.createNewFile(); }
            catch (IOException e) {
                plugin.getLogger().severe("Fehler beim Erstellen der Parkour-Datei: " + e.getMessage());
            }
        }
        config = YamlConfiguration.loadConfiguration(file);
    }

    /**
     * Older data kept best times directly under besttimes.<uuid>; this moves them to track 1
     * (besttimes.1.<uuid>).
     */
    private void migrateLegacyBestTimes() {
        if (!config.contains("besttimes")) return;
        ConfigurationSection section =
                config.getConfigurationSection("besttimes");
        if (section == null) return;

        int migrated = 0;
        // Iterates a copy because entries are removed from the section inside the loop.
        for (String key : new HashSet<>(section.getKeys(false))) {
            // These keys are the new per-track subsections, not legacy entries.
            if (key.equals("1") || key.equals("2")) continue;
            // Only keys containing a hyphen, as UUID strings do, are treated as legacy times.
            if (!key.contains("-")) continue;
            double time = config.getDouble("besttimes." + key);
            String newPath = "besttimes.1." + key;
            // 99999.9 means no time stored yet; the lower time wins, e.g. legacy 42.5 vs existing
            // 40.0 keeps 40.0, and the legacy key is deleted either way.
            double existingTime = config.getDouble(newPath, 99999.9);
            if (time < existingTime) config.set(newPath, time);
            config.set("besttimes." + key, null);
            migrated++;
        }
        // Writes and logs only when at least one entry moved, so a normal start does not rewrite
        // the file.
        if (migrated > 0) {
            save();
            plugin.getLogger().info("[Parkour] Migration: " + migrated + " Bestzeit(en) von altem Format nach Strecke 1 übertragen.");
        }
    }

    private void save() {
        try { config.save(file); }
        catch (IOException e) {
            plugin.getLogger().severe("Fehler beim Speichern der Parkour-Config: " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------
    // Setup-Methoden
    // ------------------------------------------------------------------

    public void setStartLocation(Player player, int track) {
        // Overwrites any previous start of this track; the Location is stored as a serialized
        // object.
        config.set("tracks." + track + ".start", player.getLocation());
        save();
        player.sendMessage("§8[§6Parkour§8] §7Start von §eStrecke " + track
                + " §7an deiner Position gesetzt.");
    }

    public void setFinishLocation(Player player, int track) {
        config.set("tracks." + track + ".finish", player.getLocation());
        save();
        player.sendMessage("§8[§6Parkour§8] §7Ziel von §eStrecke " + track
                + " §7an deiner Position gesetzt.");
    }

    /** Setzt einen Checkpoint am Ort des Spielers. */
    public void setCheckpoint(Player player, int track) {
        String cpBase = "tracks." + track + ".checkpoints";
        // The new id is the number of existing checkpoint keys plus one, e.g. keys 1, 2, 3 give
        // checkpoint 4.
        int nextId = 1;
        if (config.contains(cpBase) && config.getConfigurationSection(cpBase) != null) {
            nextId = config.getConfigurationSection(cpBase).getKeys(false).size() + 1;
        }
        config.set(cpBase + "." + nextId, player.getLocation());
        save();
        player.sendMessage("§8[§6Parkour§8] §7Checkpoint §e#" + nextId
                + " §7(Strecke " + track + ") §7gesetzt.");
        player.playSound(player.getLocation(), Sound.BLOCK_AMETHYST_BLOCK_CHIME, 1f, 1.5f);
    }

    /** Löscht Start, Ziel und Checkpoints aller Strecken. */
    public void removeAllPoints() {
        // Drops the whole tracks section for both tracks; best times and names are kept.
        config.set("tracks", null);
        save();
        // Iterates a copy because stopParkour removes entries from startTime during the loop.
        for (UUID uuid : new HashSet<>(startTime.keySet())) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                stopParkour(p);
                p.sendMessage("§8[§6Parkour§8] §cDie Strecken wurden soeben gelöscht.");
            }
        }
    }

    // ------------------------------------------------------------------
    // Koordinaten-Getter
    // ------------------------------------------------------------------

    public Location getStartLocation(int track) {
        return config.getLocation("tracks." + track + ".start");
    }

    public Location getFinishLocation(int track) {
        return config.getLocation("tracks." + track + ".finish");
    }

    /**
     * Checkpoint keys must be integers; sorting them as numbers puts "10" after "9". Entries that
     * don't load as a Location are dropped, so list indices can differ from the stored ids.
     */
    public List<Location> getOrderedCheckpoints(int track) {
        String cpBase = "tracks." + track + ".checkpoints";
        if (!config.contains(cpBase) || config.getConfigurationSection(cpBase) == null) {
            return new ArrayList<>();
        }
        return config.getConfigurationSection(cpBase).getKeys(false).stream()
                .sorted(Comparator.comparingInt(Integer::parseInt))
                .map(key -> config.getLocation(cpBase + "." + key))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Returns -1 when the player has no run; the Player overloads below then look up track -1 and
     * get an empty list or null.
     */
    public int getActiveTrack(Player player) {
        return activeTrack.getOrDefault(player.getUniqueId(), -1);
    }

    public List<Location> getOrderedCheckpoints(Player player) {
        return getOrderedCheckpoints(getActiveTrack(player));
    }

    public Location getFinishLocation(Player player) {
        return getFinishLocation(getActiveTrack(player));
    }

    // ------------------------------------------------------------------
    // Spiellogik
    // ------------------------------------------------------------------

    /**
     * Startet einen neuen Parkour-Run für den Spieler.
     * Wählt zufällig Strecke 1 oder 2 (falls beide vollständig konfiguriert sind).
     * Hat der Spieler bereits einen Run laufen, wird er ignoriert (kein Re-Trigger).
     */
    public void startParkour(Player player, Location npcLocation) {
        // A second trigger during a run is ignored, so the timer and progress are not reset.
        if (startTime.containsKey(player.getUniqueId())) return;

        // Welche Strecke? Zufällig wenn beide ready, sonst die verfügbare
        int chosenTrack = pickRandomTrack();
        if (chosenTrack == -1) {
            player.sendMessage("§8[§6Parkour§8] §cKeine Strecke konfiguriert. Bitte einen Admin kontaktieren.");
            return;
        }

        startTime.put(player.getUniqueId(), System.currentTimeMillis());
        // The NPC location is the respawn point returned by getCheckpoint until the first
        // checkpoint is reached.
        lastCheckpointLoc.put(player.getUniqueId(), npcLocation);
        nextCheckpointIndex.put(player.getUniqueId(), 0);
        activeTrack.put(player.getUniqueId(), chosenTrack);

        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 1f, 1.2f);

        // Actionbar Timer
        new BukkitRunnable() {
            @Override
            public void run() {
                // Runs every tick; the task cancels itself once the run has ended or the player
                // left, so each run's timer ends with it.
                if (!isIngame(player) || !player.isOnline()) { cancel(); return; }
                // startTime still holds the key here because isIngame was checked just before.
                long diff = System.currentTimeMillis() - startTime.get(player.getUniqueId());
                // Milliseconds to seconds, e.g. 12340 ms shows as 12.34s.
                double sec = diff / 1000.0;
                player.spigot().sendMessage(
                        ChatMessageType.ACTION_BAR,
                        new TextComponent("§6⏱ Zeit: §e" + String.format("%.2f", sec)
                                + "s §8| §bNächster Punkt: §7Partikel folgen")
                );
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    /** Wählt eine Streckennummer (1 oder 2) – zufällig wenn beide verfügbar. */
    private int pickRandomTrack() {
        // A track counts only if isTrackReady passes; with neither ready the caller gets -1 and no
        // run starts.
        boolean t1 = isTrackReady(1);
        boolean t2 = isTrackReady(2);
        if (t1 && t2) {
            // Validierung: gleiche Anzahl Checkpoints empfohlen
            int len1 = getOrderedCheckpoints(1).size();
            int len2 = getOrderedCheckpoints(2).size();
            // Unequal checkpoint counts are only logged; both tracks stay in the draw.
            if (len1 != len2) {
                plugin.getLogger().warning("[Parkour] Strecke 1 hat " + len1
                        + " Checkpoints, Strecke 2 hat " + len2 + ". Bitte angleichen!");
            }
            // Each of the two ready tracks is picked with equal chance.
            return random.nextBoolean() ? 1 : 2;
        }
        if (t1) return 1;
        if (t2) return 2;
        return -1;
    }

    /**
     * Ready means a start, a finish and at least one checkpoint that loads as a Location.
     */
    public boolean isTrackReady(int track) {
        return getStartLocation(track) != null
                && getFinishLocation(track) != null
                && !getOrderedCheckpoints(track).isEmpty();
    }

    // ------------------------------------------------------------------
    // Partikel
    // ------------------------------------------------------------------
    private void startParticleTask() {
        new BukkitRunnable() {
            @Override
            public void run() {
                // Every 6 ticks, each player in a run is shown a marker at their next target;
                // offline players are skipped but their state is kept.
                for (UUID uuid : startTime.keySet()) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p == null) continue;

                    // The checkpoint list is re-read from the config on each pass, so newly set
                    // points show up without a restart.
                    int track = activeTrack.getOrDefault(uuid, 1);
                    int nextIdx = nextCheckpointIndex.getOrDefault(uuid, 0);
                    List<Location> cps = getOrderedCheckpoints(track);

                    // Before all checkpoints are reached the next one is marked with flames; after
                    // that the finish is marked instead.
                    if (nextIdx < cps.size()) {
                        Location nextCp = cps.get(nextIdx);
                        // Particles are spawned only when the target lies in the player's current
                        // world.
                        if (nextCp != null && p.getWorld().equals(nextCp.getWorld())) {
                            p.spawnParticle(Particle.SOUL_FIRE_FLAME,
                                    nextCp.clone().add(0, 0.5, 0), 5, 0.1, 0.3, 0.1, 0.02);
                        }
                    } else {
                        Location finish = getFinishLocation(track);
                        if (finish != null && p.getWorld().equals(finish.getWorld())) {
                            p.spawnParticle(Particle.HAPPY_VILLAGER,
                                    finish.clone().add(0, 0.5, 0), 8, 0.2, 0.5, 0.2, 0.02);
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 6L);
    }

    // ------------------------------------------------------------------
    // Checkpoint & Finish
    // ------------------------------------------------------------------

    public void reachCheckpoint(Player player, int reachedIndex) {
        // Only the expected next checkpoint counts: with next index 1, touching index 0 again or
        // jumping to 2 changes nothing.
        int currentNext = nextCheckpointIndex.getOrDefault(player.getUniqueId(), 0);
        if (reachedIndex != currentNext) return;

        int track = activeTrack.getOrDefault(player.getUniqueId(), 1);
        List<Location> cps = getOrderedCheckpoints(track);
        // Guards against an index past the list, e.g. after checkpoints were removed during a run.
        if (reachedIndex >= cps.size()) return;

        // From now on getCheckpoint returns this checkpoint as the respawn point.
        lastCheckpointLoc.put(player.getUniqueId(), cps.get(reachedIndex));
        nextCheckpointIndex.put(player.getUniqueId(), reachedIndex + 1);

        player.sendMessage("§8[§6Parkour§8] §bCheckpoint #" + (reachedIndex + 1) + " erreicht!");
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 0.8f, 1.5f);
    }

    /**
     * Reaching the finish without a run does nothing.
     */
    public void finishParkour(Player player) {
        if (!startTime.containsKey(player.getUniqueId())) return;

        int track = activeTrack.getOrDefault(player.getUniqueId(), 1);

        // Every checkpoint must have been reached; otherwise the player is told and the run keeps
        // going.
        if (nextCheckpointIndex.getOrDefault(player.getUniqueId(), 0) < getOrderedCheckpoints(track).size()) {
            player.sendMessage("§cDu hast Checkpoints übersprungen! Folge den Partikeln.");
            return;
        }

        long duration = System.currentTimeMillis() - startTime.get(player.getUniqueId());
        double seconds = duration / 1000.0;

        player.sendMessage("§8§m--------------------------------------");
        player.sendMessage("§8[§6Parkour§8] §a§lZiel erreicht! §8(Strecke " + track + ")");
        player.sendMessage("§7Deine Zeit: §e" + String.format("%.2f", seconds) + "s");
        player.sendMessage("§8§m--------------------------------------");
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1f);

        // saveBestTime must run before stopParkour because it reads the player's active track,
        // which stopParkour removes.
        saveBestTime(player, seconds);
        stopParkour(player);
    }

    /**
     * Clears all run state at once; the action-bar task sees the missing entry on its next tick
     * and cancels itself.
     */
    public void stopParkour(Player player) {
        startTime.remove(player.getUniqueId());
        lastCheckpointLoc.remove(player.getUniqueId());
        nextCheckpointIndex.remove(player.getUniqueId());
        activeTrack.remove(player.getUniqueId());
    }

    // ------------------------------------------------------------------
    // Bestzeiten (getrennt nach Strecke)
    // ------------------------------------------------------------------

    private void saveBestTime(Player player, double time) {
        int track = activeTrack.getOrDefault(player.getUniqueId(), 1);
        String path = "besttimes." + track + "." + player.getUniqueId();
        // Uses the same 99999.9 "no time yet" value as the migration, so a player's first finish
        // always becomes a record.
        double currentTime = config.getDouble(path, 99999.9);
        if (time < currentTime) {
            config.set(path, time);
            // The player's name is stored only with a new record; getTopTen uses it to label
            // entries.
            config.set("names." + player.getUniqueId(), player.getName());
            save();
            player.sendMessage("§8[§6Parkour§8] §6§lNeuer Rekord! §7Du hast dich verbessert.");
        }
    }

    /**
     * Clears all tracks' times and every stored name.
     */
    public void clearStats() {
        config.set("besttimes", null);
        config.set("names",     null);
        save();
    }

    /**
     * Clears only this track's times; names stay because the other track may still use them.
     */
    public void clearStats(int track) {
        config.set("besttimes." + track, null);
        save();
    }

    /** Top 10 über alle Strecken (bestes Ergebnis pro Spieler). */
    public String getTopTen() {
        return getTopTen(0);
    }

    /** Top 10 für eine bestimmte Strecke (0 = alle). */
    public String getTopTen(int track) {
        // Track 0 or any number other than 1 and 2 gets no label.
        String trackLabel = track == 1 ? " §8(Strecke 1)"
                : track == 2 ? " §8(Strecke 2)"
                : "";

        Map<String, Double> allTimes = new HashMap<>();

        if (track == 0) {
            for (int t = 1; t <= 2; t++) {
                String section = "besttimes." + t;
                if (!config.contains(section) || config.getConfigurationSection(section) == null) continue;
                for (String uuidStr : config.getConfigurationSection(section).getKeys(false)) {
                    double time = config.getDouble(section + "." + uuidStr);
                    // Across both tracks each player keeps their fastest time, e.g. 30.1 on track
                    // 1 and 28.4 on track 2 gives 28.4.
                    allTimes.merge(uuidStr, time, Math::min);
                }
            }
        } else {
            String section = "besttimes." + track;
            if (!config.contains(section) || config.getConfigurationSection(section) == null) {
                return "§6§l🏆 TOP 10 PARKOUR" + trackLabel + "\n§7Noch keine Rekorde.";
            }
            for (String uuidStr : config.getConfigurationSection(section).getKeys(false)) {
                allTimes.put(uuidStr, config.getDouble(section + "." + uuidStr));
            }
        }

        if (allTimes.isEmpty()) {
            return "§6§l🏆 TOP 10 PARKOUR" + trackLabel + "\n§7Noch keine Rekorde.";
        }

        // Sorted ascending so the fastest time ranks first; at most 10 entries are kept.
        List<Map.Entry<String, Double>> sortedList = allTimes.entrySet().stream()
                .sorted(Map.Entry.comparingByValue())
                .limit(10)
                .toList();

        StringBuilder builder = new StringBuilder("§6§l🏆 TOP 10 PARKOUR" + trackLabel);
        int rank = 1;
        for (Map.Entry<String, Double> entry : sortedList) {
            // Uses the name saved with a record, or "Unbekannt" if none was stored.
            String name = config.getString("names." + entry.getKey(), "Unbekannt");
            builder.append("\n§e#").append(rank).append(" §f").append(name)
                    .append(" §8» §a").append(String.format("%.2f", entry.getValue())).append("s");
            rank++;
        }
        return builder.toString();
    }

    /** Statusübersicht beider Strecken. */
    public String getTrackInfo() {
        StringBuilder sb = new StringBuilder("§8[§6Parkour§8] §7Track-Status:\n");
        for (int t = 1; t <= 2; t++) {
            // Counts only checkpoints that load as a Location, the same list that isTrackReady
            // checks.
            int cps = getOrderedCheckpoints(t).size();
            boolean ready = isTrackReady(t);
            sb.append("  §eStrecke ").append(t).append(": ")
                    .append(ready ? "§a✔" : "§c✘")
                    .append(" §7(").append(cps).append(" Checkpoints)");
            // Puts a line break only between the two track lines, not after the last one.
            if (t < 2) sb.append("\n");
        }
        return sb.toString();
    }

    public boolean isIngame(Player player) {
        return startTime.containsKey(player.getUniqueId());
    }

    /**
     * Returns the NPC location or the last checkpoint reached, or null when the player has no run.
     */
    public Location getCheckpoint(Player player) {
        return lastCheckpointLoc.get(player.getUniqueId());
    }
}

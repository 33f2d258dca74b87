/*
 * Runs a scripted camera ride for players joining for the first time, through a list of saved
 * locations with optional labels that is loaded from intro.yml, edited with the /intro command and
 * written back after each change. startIntro puts the player in spectator mode and starts a
 * per-tick timer that teleports them through a pause at each point and a smoothed flight to the
 * next, showing the point's label as a title. stopIntro ends a ride by switching to adventure
 * mode, teleporting to the world spawn and showing the end title. The activeIntro set is shared by
 * startIntro, the timer, the quit handler and onDisable, and points and labels are parallel lists
 * kept at equal length.
 */
package de.alnovo.modules.intro;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.jetbrains.annotations.NotNull;

public class IntroModule implements de.alnovo.api.Module, Listener, CommandExecutor {

    /**
     * UUIDs of players whose ride is running; membership is what keeps a ride's timer alive, and
     * stopIntro removing the UUID ends it on the timer's next tick.
     */
    private final Set<UUID> activeIntro = new HashSet<>();

    /**
     * Index i of points and of labels belong to the same point, so every add and clear touches
     * both lists; an empty label means the point shows no title.
     */
    private final List<Location> points = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();

    /**
     * Defaults used until loadConfig runs; the same texts serve as its fallbacks when the keys are
     * absent.
     */
    private String endTitle = "§a§lWillkommen!";
    private String endSubtitle = "§7Viel Spaß auf AlnoVo";

    private File configFile;
    private FileConfiguration config;

    // Timing Einstellungen
    private final int TICKS_FLUG = 70;
    /**
     * All timings are in server ticks, normally 20 per second, so a pause is 1.5 s and a flight
     * 3.5 s.
     */
    private final int TICKS_PAUSE = 30;
    /**
     * Fade in, stay and fade out together last 10 + 50 + 10 = 70 ticks, so a label shown at the
     * end of a flight spans the 30-tick pause and the first 40 ticks of the next flight.
     */
    private final int TITLE_FADE_IN = 10;
    private final int TITLE_STAY = 50;
    private final int TITLE_FADE_OUT = 10;

    @Override
    public String getName() { return "Intro"; }

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(this, AlnoVo.getInstance());
        // getCommand gives null when the command is not declared for the plugin; then only the
        // join and quit handlers work.
        if(AlnoVo.getInstance().getCommand("intro") != null)
            AlnoVo.getInstance().getCommand("intro").setExecutor(this);
        loadConfig();
    }

    @Override
    public void onDisable() {
        HandlerList.unregisterAll(this);
        // Stops each running ride first so no player is left in spectator mode; the loop walks the
        // online players, not activeIntro, which stopIntro changes.
        for (Player p : Bukkit.getOnlinePlayers()) if (activeIntro.contains(p.getUniqueId())) stopIntro(p);
        activeIntro.clear();
    }

    private void loadConfig() {
        // Cleared first so that loading again does not append a second copy of each point.
        points.clear(); labels.clear();
        configFile = new File(AlnoVo.getInstance().getDataFolder(), "intro.yml");
        // A failure to create the file is ignored; an absent or empty file leads to no points and
        // the default titles.
        if (!configFile.exists()) { try { configFile.createNewFile(); } catch (IOException ignored) {} }
        config = YamlConfiguration.loadConfiguration(configFile);

        endTitle = config.getString("end-title", "§a§lWillkommen!");
        endSubtitle = config.getString("end-subtitle", "§7Viel Spaß auf AlnoVo");

        // Each entry of intro-points is a map with a location and an optional label; an entry
        // without a Location is skipped whole, so the two lists stay aligned.
        List<?> list = config.getList("intro-points");
        if (list != null) {
            for (Object obj : list) {
                if (obj instanceof Map<?, ?> map) {
                    Object locObj = map.get("location");
                    Object labelObj = map.get("label");
                    if (locObj instanceof Location loc) {
                        points.add(loc);
                        // A missing label becomes the empty string, and a non-string label is
                        // stored as its toString text.
                        labels.add(labelObj != null ? labelObj.toString() : "");
                    }
                }
            }
        }
        // The older key points, a plain list of Locations, is read only when intro-points gave
        // nothing; its points get empty labels, and the next saveConfig removes that key.
        if (points.isEmpty()) {
            List<?> oldList = config.getList("points");
            if (oldList != null) {
                for (Object obj : oldList) {
                    if (obj instanceof Location loc) { points.add(loc); labels.add(""); }
                }
            }
        }
    }

    private void saveConfig() {
        config.set("end-title", endTitle);
        config.set("end-subtitle", endSubtitle);
        // LinkedHashMap keeps location before label in the written file.
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("location", points.get(i));
            entry.put("label", labels.get(i));
            data.add(entry);
        }
        config.set("intro-points", data);
        config.set("points", null);
        // On a failed save the in-memory points and titles still hold the change, so the running
        // server and the file differ until the next good save.
        try { config.save(configFile); } catch (IOException e) {
            AlnoVo.getInstance().getLogger().severe("Fehler beim Speichern der Intro-Config: " + e.getMessage());
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // hasPlayedBefore is false only on a player's first join; a ride needs at least one
        // segment, hence two points.
        if (!event.getPlayer().hasPlayedBefore()) {
            if (points.size() >= 2) startIntro(event.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // A ride that is left midway ends as a finished one does, so the player is not saved in
        // spectator mode and leaves activeIntro.
        if (activeIntro.contains(event.getPlayer().getUniqueId())) stopIntro(event.getPlayer());
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, String[] args) {
        if (sender instanceof Player p) {
            // Players without the permission get no reply, and returning true keeps the server
            // from printing the usage text.
            if (!p.hasPermission("alnovo.admin")) return true;
            if (args.length == 0) { sendHelp(p); return true; }

            // Lowercased so ADD or Add also match; any unknown word shows the help.
            switch (args[0].toLowerCase()) {
                case "add" -> {
                    // Everything after the subcommand is the label, e.g. /intro add Der Marktplatz
                    // gives args add, Der, Marktplatz and the label Der Marktplatz.
                    String pointLabel = args.length > 1 ? String.join(" ", Arrays.copyOfRange(args, 1, args.length)) : "";
                    // The stored location includes the player's yaw and pitch, which interpolate
                    // uses as the camera's view direction.
                    points.add(p.getLocation());
                    labels.add(pointLabel);
                    saveConfig();
                    // points.size() after the add is the 1-based number that list shows for this
                    // point.
                    if (pointLabel.isEmpty())
                        p.sendMessage(LangManager.getPrefix() + "§aPunkt §e#" + points.size() + " §awurde gesetzt.");
                    else
                        p.sendMessage(LangManager.getPrefix() + "§aPunkt §e#" + points.size() + " §amit Text §e\"" + pointLabel + "\" §agesetzt.");
                }
                case "clear" -> {
                    points.clear(); labels.clear(); saveConfig();
                    p.sendMessage(LangManager.getPrefix() + "§cAlle Intro-Punkte wurden gelöscht.");
                }
                case "list" -> {
                    if (points.isEmpty()) { p.sendMessage(LangManager.getPrefix() + "§cKeine Punkte vorhanden."); return true; }
                    p.sendMessage("§8§m------------------------------------");
                    p.sendMessage("§6§lIntro-Punkte (" + points.size() + ")");
                    for (int i = 0; i < points.size(); i++) {
                        Location loc = points.get(i);
                        String lbl = labels.get(i).isEmpty() ? "§7(kein Text)" : "§e" + labels.get(i);
                        // Coordinates are shown with one decimal, e.g. 12.345 as 12.3;
                        // String.format uses the default locale, so the separator may be a comma.
                        p.sendMessage("§8#" + (i + 1) + " §7" + String.format("%.1f", loc.getX()) + ", " + String.format("%.1f", loc.getY()) + ", " + String.format("%.1f", loc.getZ()) + "  " + lbl);
                    }
                    p.sendMessage("§8§m------------------------------------");
                }
                case "start" -> {
                    // start skips the first-join check so an admin can test the ride, and ends
                    // like any ride: adventure mode and world spawn.
                    if (points.size() < 2) p.sendMessage(LangManager.getPrefix() + "§cDu brauchst mindestens 2 Punkte für eine Fahrt.");
                    else startIntro(p);
                }
                case "setendtitle" -> {
                    if (args.length < 2) {
                        p.sendMessage(LangManager.getPrefix() + "§cBenutzung: §e/intro setendtitle <Text>");
                        p.sendMessage("§7Farbcodes mit §e& §7möglich. Beispiel: §e/intro setendtitle &a&lWillkommen!");
                        return true;
                    }
                    // Color codes are typed with &, e.g. &a&lWillkommen! is stored as
                    // §a§lWillkommen!; the title is then shown to the sender as a preview.
                    endTitle = colorize(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
                    saveConfig();
                    p.sendMessage(LangManager.getPrefix() + "§aAbschluss-Titel gesetzt: " + endTitle);
                    p.sendTitle(endTitle, endSubtitle, TITLE_FADE_IN, TITLE_STAY, TITLE_FADE_OUT);
                }
                case "setendsubtitle" -> {
                    if (args.length < 2) {
                        p.sendMessage(LangManager.getPrefix() + "§cBenutzung: §e/intro setendsubtitle <Text>");
                        p.sendMessage("§7Farbcodes mit §e& §7möglich. Beispiel: §e/intro setendsubtitle &7Viel Spaß!");
                        return true;
                    }
                    endSubtitle = colorize(String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
                    saveConfig();
                    p.sendMessage(LangManager.getPrefix() + "§aAbschluss-Untertitel gesetzt: " + endSubtitle);
                    p.sendTitle(endTitle, endSubtitle, TITLE_FADE_IN, TITLE_STAY, TITLE_FADE_OUT);
                }
                default -> sendHelp(p);
            }
        }
        return true;
    }

    private void sendHelp(Player p) {
        p.sendMessage("§8§m------------------------------------");
        p.sendMessage("§6§lNexus Intro System (Cinematic)");
        p.sendMessage("§e/intro add [Text]          §7- Punkt + optionaler Titel");
        p.sendMessage("§e/intro clear               §7- Alle Punkte löschen");
        p.sendMessage("§e/intro list                §7- Alle Punkte anzeigen");
        p.sendMessage("§e/intro start               §7- Fahrt testen");
        p.sendMessage("§e/intro setendtitle <Text>  §7- Abschluss-Titel setzen");
        p.sendMessage("§e/intro setendsubtitle <Text> §7- Abschluss-Untertitel setzen");
        p.sendMessage("§7Aktuell: §r" + endTitle + " §8/ §r" + endSubtitle);
        p.sendMessage("§8§m------------------------------------");
    }

    public void startIntro(Player player) {
        // A player whose ride is still running keeps it; a second timer would fight it.
        if (!activeIntro.add(player.getUniqueId())) return;
        // Spectator mode lets the player pass through blocks while being teleported along the
        // path.
        player.setGameMode(GameMode.SPECTATOR);
        // The first point's label is shown here because the timer shows titles only when a flight
        // ends.
        showTitleForSegment(player, 0);

        // Runs every tick and starts at once. Each segment is a pause of 30 ticks teleported to
        // the start point, then 70 ticks of flight to the next point. With 3 points this is 2 ×
        // (30 + 70) = 200 ticks before stopIntro, 30 more when the last point has a title.
        new BukkitRunnable() {
            // Index of the segment's start point; the ride ends once it reaches the last index.
            int currentSegment = 0;
            int tickInSegment = 0;
            boolean isPausing = true;
            // Starts at 0 because point 0's title was already shown by startIntro.
            int lastTitleSegment = 0;

            @Override
            public void run() {
                // Any exception ends the ride, e.g. /intro clear during a ride makes points.size()
                // - 1 equal -1, so labels.get fails and stopIntro runs.
                try {
                    // The runnable cancels itself when the player leaves or is removed from
                    // activeIntro. A quit and onDisable run stopIntro first, which removes the
                    // player, so the ride stops on its next tick.
                    if (!player.isOnline() || !activeIntro.contains(player.getUniqueId())) { cancel(); return; }
                    // This runs at the start of a pause. A last point with a title is held for one
                    // pause, so the title is seen before the end title replaces it; without a title
                    // the intro ends the tick after the final flight.
                    if (currentSegment >= points.size() - 1) {
                        // tickInSegment was reset to 0 when the final flight ended, so a labelled
                        // last point is held for calls 0 to 29 and the 31st call ends the ride.
                        if (tickInSegment++ < TICKS_PAUSE && !labels.get(currentSegment).isEmpty()) { player.teleport(points.get(currentSegment)); return; }
                        stopIntro(player); cancel(); return;
                    }

                    Location start = points.get(currentSegment);
                    Location end = points.get(currentSegment + 1);

                    if (isPausing) {
                        player.teleport(start);
                        tickInSegment++;
                        if (tickInSegment >= TICKS_PAUSE) { isPausing = false; tickInSegment = 0; }
                    } else {
                        // Smoothstep easing: progress 0.25 gives 0.15625 and 0.5 gives 0.5, so
                        // flights start and end slowly; progress stops at 69/70, and the next
                        // pause teleports onto the end point exactly.
                        double progress = (double) tickInSegment / TICKS_FLUG;
                        double smoothT = progress * progress * (3 - 2 * progress);
                        player.teleport(interpolate(start, end, smoothT));
                        tickInSegment++;
                        if (tickInSegment >= TICKS_FLUG) {
                            isPausing = true; tickInSegment = 0;
                            currentSegment++;
                            // Shows the label of the point just reached; lastTitleSegment keeps
                            // one title from being sent twice for the same point.
                            if (currentSegment < points.size() && currentSegment != lastTitleSegment) {
                                showTitleForSegment(player, currentSegment);
                                lastTitleSegment = currentSegment;
                            }
                        }
                    }
                } catch (Exception e) { cancel(); stopIntro(player); }
            }
        }.runTaskTimer(AlnoVo.getInstance(), 0L, 1L);
    }

    private void showTitleForSegment(Player player, int segmentIndex) {
        // Out-of-range indexes are ignored, e.g. after the lists were cleared during a ride.
        if (segmentIndex < 0 || segmentIndex >= labels.size()) return;
        String lbl = labels.get(segmentIndex);
        if (lbl == null || lbl.isEmpty()) return;
        player.sendTitle("§6§l" + lbl, "§7✦ AlnoVo ✦", TITLE_FADE_IN, TITLE_STAY, TITLE_FADE_OUT);
    }

    /**
     * Position and pitch move linearly with t from 0 to 1; yaw takes the shorter way round, and
     * the world is taken from start.
     */
    private Location interpolate(Location start, Location end, double t) {
        double x = start.getX() + (end.getX() - start.getX()) * t;
        double y = start.getY() + (end.getY() - start.getY()) * t;
        double z = start.getZ() + (end.getZ() - start.getZ()) * t;
        float startYaw = start.getYaw();
        float endYaw = end.getYaw();
        // Java's % keeps the sign of the dividend; e.g. start 350 and end 10 give -340, then 20,
        // so yaw turns 20 degrees through 360 instead of 340 degrees back.
        float diff = (endYaw - startYaw) % 360;
        if (diff > 180) diff -= 360;
        if (diff < -180) diff += 360;
        float yaw = startYaw + (diff * (float)t);
        float pitch = (float) (start.getPitch() + (end.getPitch() - start.getPitch()) * t);
        return new Location(start.getWorld(), x, y, z, yaw, pitch);
    }

    private void stopIntro(Player player) {
        activeIntro.remove(player.getUniqueId());
        // Always sets adventure mode, not the mode the player had before the ride.
        player.setGameMode(GameMode.ADVENTURE);
        player.teleport(player.getWorld().getSpawnLocation());
        // The end title stays 60 ticks and fades out over 20, longer than the label titles.
        player.sendTitle(endTitle, endSubtitle, 10, 60, 20);
    }

    /** Hilfsmethode: wandelt & in § um */
    private String colorize(String input) {
        // Every & is replaced, including ones meant as plain text.
        return input.replace("&", "§");
    }
}

/*
 * Each online player gets a scoreboard of their own, and update rebuilds its sidebar on join, on a
 * repeating timer, and whenever the player changes visibility or admin view. Two UUID sets hold
 * those choices, and update reads them. format fills in {player} and {online}, and PlaceholderAPI
 * placeholders when that plugin was present at enable, before it translates &-codes. onDisable
 * cancels the timer and puts everyone back on the main scoreboard.
 */
package de.alnovo.modules;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Gives every player an own scoreboard with a sidebar from visuals.yml "scoreboard.*", refreshed on
 * a timer. The own scoreboard also carries TablistModule's prefix teams.
 */
public class ScoreboardModule implements de.alnovo.api.Module, Listener {

    /**
     * A fixed name lets update find and unregister the previous sidebar on the same board.
     */
    private static final String OBJECTIVE = "alnovo_sb";

    private BukkitTask refreshTask;
    /**
     * Checked only in onEnable, so a PlaceholderAPI that appears later is not used until the
     * module is enabled again.
     */
    private boolean placeholderAPIEnabled;

    // Per-player choices made with /alnovo sb; they last while the server runs.
    private final Set<UUID> hidden = new HashSet<>();
    private final Set<UUID> adminMode = new HashSet<>();

    @Override
    public String getName() { return "Scoreboard"; }

    @Override
    public void onEnable() {
        this.placeholderAPIEnabled = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;
        Bukkit.getPluginManager().registerEvents(this, AlnoVo.getInstance());

        for (Player player : Bukkit.getOnlinePlayers()) {
            update(player);
        }
        // The interval is in ticks, so the default of 20 means one refresh per second; it is also
        // the initial delay, so the first timed refresh waits one interval after the direct
        // updates above.
        long interval = AlnoVo.getInstance().getVisualsConfig().getLong("scoreboard.update-interval", 20L);
        this.refreshTask = Bukkit.getScheduler().runTaskTimer(AlnoVo.getInstance(), () -> {
            for (Player player : Bukkit.getOnlinePlayers()) update(player);
        }, interval, interval);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        update(event.getPlayer());
    }

    public void setVisibility(Player player, boolean visible) {
        // The board is redrawn at once so the change shows without waiting for the timer.
        if (visible) hidden.remove(player.getUniqueId());
        else hidden.add(player.getUniqueId());
        update(player);
        player.sendMessage(LangManager.getPrefix() + (visible
                ? "§7Scoreboard §aeingeblendet§7."
                : "§7Scoreboard §causgeblendet§7."));
    }

    public void setAdminMode(Player player, boolean admin) {
        if (admin) adminMode.add(player.getUniqueId());
        else adminMode.remove(player.getUniqueId());
        update(player);
        player.sendMessage(LangManager.getPrefix() + (admin
                ? "§7Scoreboard-Ansicht: §cAdmin"
                : "§7Scoreboard-Ansicht: §aSpieler"));
    }

    /**
     * Redraws the sidebar: the objective is registered anew each time, so removed lines vanish.
     * A player still on the main scoreboard first gets an own one.
     */
    private void update(Player player) {
        Scoreboard board = player.getScoreboard();
        // Only the shared main scoreboard is replaced, and a board that is already set otherwise
        // is reused as it is.
        if (board == Bukkit.getScoreboardManager().getMainScoreboard()) {
            board = Bukkit.getScoreboardManager().getNewScoreboard();
            player.setScoreboard(board);
        }

        Objective old = board.getObjective(OBJECTIVE);
        if (old != null) old.unregister();
        // A hidden player keeps the own board but has no objective on it, so only the sidebar
        // disappears.
        if (hidden.contains(player.getUniqueId())) return;

        FileConfiguration vConfig = AlnoVo.getInstance().getVisualsConfig();
        Objective objective = board.registerNewObjective(OBJECTIVE, "dummy",
                format(vConfig.getString("scoreboard.title", "&6&lAlnoVo"), player));
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);

        List<String> lines = vConfig.getStringList(adminMode.contains(player.getUniqueId())
                ? "scoreboard.admin-lines" : "scoreboard.lines");
        Set<String> used = new HashSet<>();
        // Scores count down from the line count, so the first configured line gets the highest
        // score and sits on top: three lines get 3, 2 and 1.
        int score = lines.size();
        for (String line : lines) {
            String entry = format(line, player);
            // Equal lines (e.g. blank spacers) would share one score entry; a reset code keeps
            // them apart.
            while (!used.add(entry)) entry += "§r";
            // With three blank lines the entries become "", "§r" and "§r§r", each with its own
            // score.
            objective.getScore(entry).setScore(score--);
        }
    }

    private String format(String text, Player player) {
        text = text.replace("{player}", player.getName())
                .replace("{online}", String.valueOf(Bukkit.getOnlinePlayers().size()));
        if (placeholderAPIEnabled) {
            // This runs after the {player} and {online} replacements and before the colour
            // translation.
            text = PlaceholderAPI.setPlaceholders(player, text);
        }
        return ChatColor.translateAlternateColorCodes('&', text);
    }

    @Override
    public void onDisable() {
        if (refreshTask != null) refreshTask.cancel();
        HandlerList.unregisterAll(this);
        for (Player player : Bukkit.getOnlinePlayers()) {
            // The main scoreboard has no alnovo_sb objective, so the sidebar vanishes for
            // everyone.
            player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }
    }
}

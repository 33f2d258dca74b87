/*
 * Runs the player list display. If the visuals config enables it, onEnable hooks LuckPerms and
 * PlaceholderAPI when they are installed and starts a repeating main-thread task. Each run
 * advances the header and footer animation indices once. It then gives every online player a
 * header and footer from the current frame, with placeholders filled in. It also fills teams on
 * that viewer's scoreboard with a prefix and a ping suffix for each player. All viewers share the
 * index fields, so everyone sees the same frame in one run. onDisable cancels the task if it was
 * started.
 */
package de.alnovo.modules.tablist;

import de.alnovo.AlnoVo;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

public class TablistModule implements de.alnovo.api.Module {
    /**
     * Stays null when the module is disabled in config, which is why onDisable checks it.
     */
    private BukkitTask refreshTask;

    /**
     * Indizes für die Animationen
     */
    private int currentHeaderIndex = 0;
    private int currentFooterIndex = 0;

    /**
     * Hooks
     */
    private LuckPerms luckPerms;
    private boolean placeholderAPIEnabled;

    @Override
    public String getName() {
        return "Tablist";
    }

    @Override
    public void onEnable() {
        FileConfiguration vConfig = AlnoVo.getInstance().getVisualsConfig();

        if (!vConfig.getBoolean("tablist.enabled", true)) {
            return;
        }

        // Hook LuckPerms (Soft-Dependency)
        if (Bukkit.getPluginManager().getPlugin("LuckPerms") != null) {
            // LuckPermsProvider.get is called only after the plugin is found; otherwise the field
            // stays null, and getPlayerPrefix checks for that.
            this.luckPerms = LuckPermsProvider.get();
        }

        // Hook PlaceholderAPI
        this.placeholderAPIEnabled = Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null;

        long interval = vConfig.getLong("tablist.interval-ticks", 40L);
        // The first run comes after 10 ticks, then one every interval ticks; the default of 40 is
        // two seconds at 20 ticks per second.
        this.refreshTask = Bukkit.getScheduler().runTaskTimer(AlnoVo.getInstance(), this::refreshAll, 10L, interval);
    }

    private void refreshAll() {
        // Indices move before anything is drawn, so with three frames the first run already shows
        // frame 1, not frame 0.
        updateAnimationIndices();

        for (Player viewer : Bukkit.getOnlinePlayers()) {
            viewer.setPlayerListHeader(getHeader(viewer));
            viewer.setPlayerListFooter(getFooter(viewer));

            // Teams für Prefixe in der Tabliste updaten
            updateTeams(viewer);
        }
    }

    private void updateTeams(Player viewer) {
        final FileConfiguration vConfig = AlnoVo.getInstance().getVisualsConfig();
        if (!vConfig.getBoolean("tablist.show-prefix-in-playerlist", true)) return;

        Scoreboard sb = viewer.getScoreboard();
        if (sb == Bukkit.getScoreboardManager().getMainScoreboard()) return; // Keine Teams im Main Board setzen

        // Every online player gets a team on this viewer's board, so one run does viewers times
        // players team checks.
        for (Player target : Bukkit.getOnlinePlayers()) {
            // Example: "Steve" gives "tab_Steve" with 9 characters; any name of 13 or more
            // characters passes 16 and takes the UUID branch below.
            String teamName = "tab_" + target.getName();
            // A name too long for 16 characters takes the start of the player's UUID instead, so two
            // names that share their first twelve characters never share a team.
            if (teamName.length() > 16) teamName = "tab_" + target.getUniqueId().toString().substring(0, 12);

            // The team is registered on the first run and reused on later runs.
            Team team = sb.getTeam(teamName);
            if (team == null) {
                team = sb.registerNewTeam(teamName);
            }

            String prefix = getPlayerPrefix(target);
            String suffix = getPlayerSuffix(target);

            // Values are compared first, so an unchanged prefix or suffix is not set again on
            // every run.
            if (!team.getPrefix().equals(prefix)) team.setPrefix(prefix);
            if (!team.getSuffix().equals(suffix)) team.setSuffix(suffix);

            // Team entries are keyed by player name, not UUID.
            if (!team.hasEntry(target.getName())) {
                team.addEntry(target.getName());
            }
        }
    }

    private String getPlayerPrefix(Player player) {
        String prefix = "";

        // LuckPerms Support
        if (luckPerms != null) {
            User user = luckPerms.getUserManager().getUser(player.getUniqueId());
            // The prefix stays empty when LuckPerms has no loaded user or the user has no prefix.
            if (user != null && user.getCachedData().getMetaData().getPrefix() != null) {
                prefix = user.getCachedData().getMetaData().getPrefix();
            }
        }

        // PlaceholderAPI Fallback
        if (prefix.isEmpty() && placeholderAPIEnabled) {
            // Reached whenever LuckPerms gave no prefix, including when LuckPerms is not
            // installed.
            prefix = PlaceholderAPI.setPlaceholders(player, "%luckperms_prefix%");
        }

        // Example: prefix "&cAdmin" becomes "§cAdmin " with a trailing space, and an empty prefix
        // becomes "§7" so the name shows grey.
        return colorize(prefix.isEmpty() ? "&7" : prefix + " ");
    }

    private String getPlayerSuffix(Player player) {
        // Suffix mit Ping als Standard
        return colorize(" &8[&a" + player.getPing() + "ms&8]");
    }

    private void updateAnimationIndices() {
        FileConfiguration vConfig = AlnoVo.getInstance().getVisualsConfig();
        List<String> headers = vConfig.getStringList("tablist.header-animations");
        List<String> footers = vConfig.getStringList("tablist.footer-animations");

        if (!headers.isEmpty()) {
            // The index wraps: with three frames it runs 1, 2, 0, 1 and so on; it is not touched
            // when the list is empty.
            currentHeaderIndex = (currentHeaderIndex + 1) % headers.size();
        }
        if (!footers.isEmpty()) {
            currentFooterIndex = (currentFooterIndex + 1) % footers.size();
        }
    }

    private String getHeader(Player p) {
        FileConfiguration vConfig = AlnoVo.getInstance().getVisualsConfig();
        List<String> list = vConfig.getStringList("tablist.header-animations");
        if (list.isEmpty()) return colorize("&6AlnoVo");

        // updateAnimationIndices has just reduced this index modulo the size of the same list, so
        // it is in range.
        return replacePlaceholders(list.get(currentHeaderIndex), p);
    }

    private String getFooter(Player p) {
        FileConfiguration vConfig = AlnoVo.getInstance().getVisualsConfig();
        List<String> list = vConfig.getStringList("tablist.footer-animations");
        if (list.isEmpty()) return colorize("&7Willkommen");

        return replacePlaceholders(list.get(currentFooterIndex), p);
    }

    private String replacePlaceholders(String text, Player p) {
        FileConfiguration vConfig = AlnoVo.getInstance().getVisualsConfig();

        // Interne Placeholder
        text = text.replace("{server}", vConfig.getString("tablist.server-name", "AlnoVo"));
        text = text.replace("{player}", p.getName());
        text = text.replace("{online}", String.valueOf(Bukkit.getOnlinePlayers().size()));
        // The staff count is computed on every call, even when the text has no {staff}, because
        // the argument is evaluated before replace runs.
        text = text.replace("{staff}", String.valueOf(getOnlineStaffCount()));
        text = text.replace("{separator}", vConfig.getString("tablist.separator-line", ""));

        // Externe Infos (Toggles)
        text = text.replace("{website}", vConfig.getBoolean("tablist.show-website") ? vConfig.getString("tablist.website", "") : "");
        text = text.replace("{teamspeak}", vConfig.getBoolean("tablist.show-teamspeak") ? vConfig.getString("tablist.teamspeak-address", "") : "");
        text = text.replace("{discord}", vConfig.getBoolean("tablist.show-discord") ? vConfig.getString("tablist.discord-address", "") : "");

        // PlaceholderAPI Support
        if (placeholderAPIEnabled) {
            // This runs after the internal replacements, so %...% tokens inside configured values
            // such as the separator line are filled in too.
            text = PlaceholderAPI.setPlaceholders(p, text);
        }

        // Colour codes are converted last, so & inside substituted values is turned into § as
        // well.
        return colorize(text);
    }

    private int getOnlineStaffCount() {
        FileConfiguration vConfig = AlnoVo.getInstance().getVisualsConfig();
        String permission = vConfig.getString("tablist.staff-permission", "alnovo.staff");
        int count = 0;
        for (Player p : Bukkit.getOnlinePlayers()) {
            // Counts online players holding the configured permission, by default "alnovo.staff".
            if (p.hasPermission(permission)) count++;
        }
        return count;
    }

    private String colorize(String s) {
        // Every "&" becomes "§", even one not followed by a colour code; null becomes "".
        return s == null ? "" : s.replace("&", "§");
    }

    @Override
    public void onDisable() {
        if (refreshTask != null) {
            refreshTask.cancel();
        }
    }
}

/*
 * Shows one boss bar to every online player and animates the configured messages like a
 * typewriter: characters appear one per step, the full text holds for a pause, then characters
 * vanish one per step before the next message starts. onEnable reads the visuals config, resolves
 * color and style with fallbacks, creates the bar and starts a repeating task. Only that task
 * changes the index, counter and deleting fields, which carry the animation state from one run to
 * the next. onDisable cancels the task and detaches all players.
 */
package de.alnovo.modules.bossbar;

import de.alnovo.AlnoVo;
import de.alnovo.api.Module;

import java.util.List;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class BossBarModule implements Module {

    private BossBar bossBar;
    private int messageIndex = 0;
    private int charIndex = 0;
    private int pauseCounter = 0;
    private boolean deleting = false;
    private BukkitRunnable task;

    @Override
    public String getName() { return "BossBar"; }

    @Override
    public void onEnable() {
        FileConfiguration vConfig = AlnoVo.getInstance().getVisualsConfig();
        // Returning here leaves bossBar and task null, which is why onDisable checks both before
        // using them.
        if (!vConfig.getBoolean("bossbar.enabled", true)) return;

        List<String> messages = vConfig.getStringList("bossbar.messages");
        if (messages.isEmpty()) return;

        // Uppercasing lets lowercase config values such as "red" match the enum constant names.
        String configColor = vConfig.getString("bossbar.color", "YELLOW").toUpperCase();
        String configStyle = vConfig.getString("bossbar.style", "SOLID").toUpperCase();

        BarColor barColor;
        try {
            // GOLD is mapped to YELLOW before the lookup, and any other unknown name falls back to
            // YELLOW in the catch.
            if (configColor.equals("GOLD")) configColor = "YELLOW"; // Bukkit kennt kein GOLD
            barColor = BarColor.valueOf(configColor);
        } catch (IllegalArgumentException e) {
            barColor = BarColor.YELLOW;
        }

        BarStyle barStyle;
        try {
            barStyle = BarStyle.valueOf(configStyle);
        } catch (IllegalArgumentException e) {
            barStyle = BarStyle.SOLID;
        }

        bossBar = Bukkit.createBossBar("", barColor, barStyle);
        bossBar.setVisible(true);

        startTypewriterTask(messages, vConfig);
    }

    private void startTypewriterTask(List<String> messages, FileConfiguration vConfig) {
        task = new BukkitRunnable() {
            @Override
            public void run() {
                // Online-Spieler Synchronisierung
                for (Player player : Bukkit.getOnlinePlayers()) {
                    if (!bossBar.getPlayers().contains(player)) {
                        bossBar.addPlayer(player);
                    }
                }

                // messageIndex stays within 0..size-1 because of the modulo below, and the list is
                // known to be non-empty from onEnable.
                String currentFullMessage = messages.get(messageIndex);
                // Placeholder-Ersetzung für den Text
                currentFullMessage = replacePlaceholders(currentFullMessage);

                if (!deleting) {
                    if (charIndex < currentFullMessage.length()) {
                        charIndex++;
                    } else {
                        pauseCounter++;
                        // The pause is counted in runs, not seconds. With the default of 4 the
                        // limit is 28, so deleting starts on the 29th run after the text is
                        // complete, which is 87 ticks at 3 ticks per run.
                        int pauseTime = vConfig.getInt("bossbar.pause-seconds", 4) * 7;
                        if (pauseCounter > pauseTime) {
                            deleting = true;
                            pauseCounter = 0;
                        }
                    }
                } else {
                    if (charIndex > 0) {
                        charIndex--;
                    } else {
                        deleting = false;
                        // Once a message is fully erased, the next one is chosen, wrapping from
                        // the last message back to 0.
                        messageIndex = (messageIndex + 1) % messages.size();
                    }
                }

                // The upper bound skips the substring when the text has shrunk below charIndex, so
                // the previous title stays for that run.
                if (charIndex > 0 && charIndex <= currentFullMessage.length()) {
                    String displayedText = currentFullMessage.substring(0, charIndex);
                    bossBar.setTitle(colorize(displayedText));
                } else if (charIndex == 0) {
                    bossBar.setTitle("");
                }

                // The bar fills with the typed fraction: 5 of 20 characters gives 0.25.
                // Math.max(1, ...) avoids dividing by zero for an empty message, and Math.min
                // keeps the value at most 1.0 when charIndex is past a shrunken text.
                double progress = (double) charIndex / Math.max(1, currentFullMessage.length());
                bossBar.setProgress(Math.min(1.0, progress));
            }
        };
        // Runs at once and then every 3 ticks on the server thread.
        task.runTaskTimer(AlnoVo.getInstance(), 0L, 3L);
    }

    private String replacePlaceholders(String text) {
        // {online} is replaced before PlaceholderAPI runs, and PlaceholderAPI is called only when
        // that plugin is loaded, with no player passed.
        text = text.replace("{online}", String.valueOf(Bukkit.getOnlinePlayers().size()));
        if (Bukkit.getPluginManager().getPlugin("PlaceholderAPI") != null) {
            text = PlaceholderAPI.setPlaceholders(null, text);
        }
        return text;
    }

    private String colorize(String s) {
        // Converts & color codes to the § form the title uses, and turns null into an empty title.
        return s == null ? "" : s.replace("&", "§");
    }

    @Override
    public void onDisable() {
        // Both checks cover a module that returned early from onEnable.
        if (task != null) task.cancel();
        if (bossBar != null) bossBar.removeAll();
    }
}

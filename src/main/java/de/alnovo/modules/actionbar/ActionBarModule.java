/*
 * Animates the action-bar messages listed in the visuals config as a typewriter effect for every
 * online player. onEnable stops early when the feature is disabled or the list is empty; otherwise
 * it starts one repeating timer. On each run the timer reveals one more character. Once the
 * message is complete it counts pause runs, then resets and moves on to the next message, wrapping
 * at the end of the list. The three counters carry this state from run to run, and onDisable
 * cancels the timer.
 */
package de.alnovo.modules.actionbar;

import de.alnovo.AlnoVo;

import java.util.List;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class ActionBarModule implements de.alnovo.api.Module {

    private int messageIndex = 0;
    private int charIndex = 0;
    private int pauseCounter = 0;
    private boolean isWaiting = false;
    private BukkitRunnable task;

    @Override
    public String getName() { return "ActionBar"; }

    @Override
    public void onEnable() {
        FileConfiguration vConfig = AlnoVo.getInstance().getVisualsConfig();
        if (!vConfig.getBoolean("actionbar.enabled", true)) return;

        List<String> messages = vConfig.getStringList("actionbar.messages");
        if (messages.isEmpty()) return;

        startTask(messages, vConfig);
    }

    private void startTask(List<String> messages, FileConfiguration vConfig) {
        int speed = vConfig.getInt("actionbar.animation-speed", 2); // Ticks zwischen Buchstaben
        int holdDuration = vConfig.getInt("actionbar.hold-duration", 100); // Anzahl Durchläufe Pause bis zum Löschen

        task = new BukkitRunnable() {
            @Override
            public void run() {
                // The message is read before the counters change, so on the reset run it is still
                // the old message with charIndex 0, and an empty bar is sent.
                String currentMessage = messages.get(messageIndex);

                if (!isWaiting) {
                    // Phase 1: Reinschreiben
                    if (charIndex < currentMessage.length()) {
                        // For "Hi" the runs send "H", then "Hi", then "Hi" again on the run that
                        // switches to waiting.
                        charIndex++;
                    } else {
                        isWaiting = true; // Nachricht voll, starte Pause
                    }
                } else {
                    // Phase 2: Pause (Warten)
                    pauseCounter++;
                    // holdDuration counts runs, not ticks: with speed 2 and hold 100, the full
                    // message stays for about 200 ticks.
                    if (pauseCounter >= holdDuration) {
                        // Phase 3: Löschen (Reset) und nächste Nachricht vorbereiten
                        pauseCounter = 0;
                        charIndex = 0;
                        isWaiting = false;
                        // This wraps around: with three messages, index 2 becomes 0.
                        messageIndex = (messageIndex + 1) % messages.size();
                    }
                }

                // Den aktuellen Text als String-ausschnitt holen
                String textToSend = currentMessage.substring(0, charIndex);
                
                // Senden an alle Spieler
                sendToAll(colorize(textToSend));
            }
        };
        // There is no initial delay, and the timer runs every `speed` ticks.
        task.runTaskTimer(AlnoVo.getInstance(), 0L, speed);
    }

    private void sendToAll(String message) {
        for (Player player : Bukkit.getOnlinePlayers()) {
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(message));
        }
    }

    private String colorize(String s) {
        // Every & becomes §, so & colour codes work, and null gives an empty string.
        return s == null ? "" : s.replace("&", "§");
    }

    @Override
    public void onDisable() {
        // task stays null when onEnable returned early, so there is then nothing to cancel.
        if (task != null) task.cancel();
    }
}

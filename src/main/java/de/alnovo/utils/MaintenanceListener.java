/*
 * Refuses logins while maintenance.enabled is true in the main config, except for operators and
 * holders of alnovo.join.maintenance. Others get the configured kick message, with & colour codes
 * translated.
 */
package de.alnovo.utils;

import de.alnovo.AlnoVo;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;

public class MaintenanceListener implements Listener {
    public static boolean isMaintenance() {
        // The flag is read from the loaded config on every login, with false when it is missing.
        return AlnoVo.getInstance().getConfig().getBoolean("maintenance.enabled", false);
    }

    /**
     * HIGHEST runs after the lower priorities, so a refusal here replaces the result that earlier
     * listeners set.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onLogin(PlayerLoginEvent event) {
        if (isMaintenance()
                && !event.getPlayer().isOp()
                && !event.getPlayer().hasPermission("alnovo.join.maintenance")) {
            String kickMsg = ChatColor.translateAlternateColorCodes('&',
                    AlnoVo.getInstance().getConfig().getString("maintenance.kick_message",
                            "&cWartungsarbeiten!"));
            event.disallow(PlayerLoginEvent.Result.KICK_OTHER, kickMsg);
        }
    }
}

/*
 * Toggles maintenance mode by writing maintenance.enabled to the config and saving it. When the
 * mode is turned on, every online player who is neither op nor holds alnovo.join.maintenance is
 * kicked with a configurable message, where & colour codes are translated. Console senders may use
 * the command as well.
 */
package de.alnovo.commands;

import de.alnovo.AlnoVo;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MaintenanceCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("alnovo.maintenance")) {
            sender.sendMessage("§cKeine Rechte!");
            return true;
        }

        if (args.length != 1) {
            sender.sendMessage("§cBenutzung: /maintenance <on|off>");
            return true;
        }

        // Any word other than "on" (in any case) switches the mode off, so "off" and "xyz" both
        // disable it.
        boolean enable = args[0].equalsIgnoreCase("on");
        AlnoVo.getInstance().getConfig().set("maintenance.enabled", enable);
        AlnoVo.getInstance().saveConfig();

        if (enable) {
            sender.sendMessage("§aWartungsmodus §cAKTIVIERT§a!");
            
            // Alle kicken, die weder op sind noch das Wartungs-Join-Recht haben
            String kickMsg = ChatColor.translateAlternateColorCodes('&', 
                AlnoVo.getInstance().getConfig().getString("maintenance.kick_message", "&cDer Server ist nun im Wartungsmodus!"));
                
            // A player who runs the command but is not op and lacks alnovo.join.maintenance is
            // kicked as well.
            for (Player all : Bukkit.getOnlinePlayers()) {
                if (!all.isOp() && !all.hasPermission("alnovo.join.maintenance")) {
                    all.kickPlayer(kickMsg);
                }
            }
        } else {
            sender.sendMessage("§aWartungsmodus §7deaktiviert.");
        }
        return true;
    }
}

/*
 * Handles the admin border setup command. It writes a circular border, a rectangular border or a
 * disabled flag into the plugin config under worldborder. A circle is centred on the player's
 * current position, and a rectangle uses the two points the player selected with PortalCommand.
 * After any valid subcommand the config is saved and the BorderModule, if one is registered, is
 * told to reload. Usage errors, bad numbers and unknown subcommands return early, so nothing is
 * saved for them.
 */
package de.alnovo.commands;

import de.alnovo.AlnoVo;
import de.alnovo.modules.border.BorderModule;
import de.alnovo.modules.portal.PortalCommand;
import de.alnovo.utils.LangManager;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class BorderCommand implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String label, @NotNull String[] args) {
        // Non-player senders get no reply, and nothing happens; returning true keeps Bukkit from
        // printing the usage text.
        if (!(sender instanceof Player p)) return true;
        if (!p.hasPermission("alnovo.admin")) { p.sendMessage(LangManager.getPrefix() + "§cKeine Rechte."); return true; }

        if (args.length == 0) {
            p.sendMessage("§8§m------------------------------------");
            p.sendMessage("§6§lNexus WorldBorder Setup");
            p.sendMessage("§e/border circle <Radius> §7- Kreis um dich herum");
            p.sendMessage("§e/border square §7- Nutzt Axt-Markierung (Viereck)");
            p.sendMessage("§e/border disable §7- Grenze deaktivieren");
            p.sendMessage("§8§m------------------------------------");
            return true;
        }

        FileConfiguration config = AlnoVo.getInstance().getConfig();

        // Lowercasing makes subcommands case-insensitive, so "CIRCLE" and "Circle" both reach the
        // circle branch.
        switch (args[0].toLowerCase()) {
            case "circle" -> {
                if (args.length < 2) { p.sendMessage("§cBitte gib einen Radius an."); return true; }
                try {
                    // parseDouble turns "25" into 25.0; text such as "abc" throws, and the catch
                    // below returns before the config is saved.
                    double radius = Double.parseDouble(args[1]);
                    Location loc = p.getLocation();
                    
                    // Only type, enabled, radius and centre are written, so pos1 and pos2 keys
                    // from an earlier square setup stay in the config.
                    config.set("worldborder.type", "CIRCLE");
                    config.set("worldborder.enabled", true);
                    config.set("worldborder.radius", radius);
                    config.set("worldborder.center.world", loc.getWorld().getName());
                    config.set("worldborder.center.x", loc.getX());
                    config.set("worldborder.center.y", loc.getY());
                    config.set("worldborder.center.z", loc.getZ());
                    
                    p.sendMessage(LangManager.getPrefix() + "§aKreis-Grenze (Radius: " + radius + ") gesetzt.");
                } catch (NumberFormatException e) { p.sendMessage("§cUngültige Zahl."); return true; }
            }
            case "square" -> {
                // The corners come from the selection stored by PortalCommand, so one marking tool
                // serves both portals and the border; both points must be set.
                Location l1 = PortalCommand.getSelection1(p);
                Location l2 = PortalCommand.getSelection2(p);
                if (l1 == null || l2 == null) {
                    p.sendMessage(LangManager.getPrefix() + "§cBitte markiere erst 2 Punkte mit der Portalwand!");
                    return true;
                }

                config.set("worldborder.type", "SQUARE");
                config.set("worldborder.enabled", true);
                // Each corner stores its own world name next to its coordinates.
                config.set("worldborder.pos1.world", l1.getWorld().getName());
                config.set("worldborder.pos1.x", l1.getX());
                config.set("worldborder.pos1.y", l1.getY());
                config.set("worldborder.pos1.z", l1.getZ());
                config.set("worldborder.pos2.world", l2.getWorld().getName());
                config.set("worldborder.pos2.x", l2.getX());
                config.set("worldborder.pos2.y", l2.getY());
                config.set("worldborder.pos2.z", l2.getZ());

                p.sendMessage(LangManager.getPrefix() + "§aViereckige Grenze erfolgreich gesetzt.");
            }
            case "disable" -> {
                // Only the flag is switched off; the stored shape values remain in the config.
                config.set("worldborder.enabled", false);
                p.sendMessage(LangManager.getPrefix() + "§cGrenze wurde deaktiviert.");
            }
            // Unknown subcommands return here, before the save below, so the config file is left
            // as it was.
            default -> { p.sendMessage("§cUnbekannter Unterbefehl."); return true; }
        }

        // WICHTIG: Config speichern und Modul sofort zwingen, neu zu laden!
        AlnoVo.getInstance().saveConfig();
        
        // getModule can return null when no BorderModule is registered; the config is then still
        // saved and only the live reload is skipped.
        BorderModule module = AlnoVo.getInstance().getModuleManager().getModule(BorderModule.class);
        if (module != null) {
            module.reloadConfig();
        }
        
        return true;
    }
}

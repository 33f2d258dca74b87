/*
 * Handles the hologram command for players with alnovo.hologram. The create subcommand builds a
 * hologram at the player's position, with the text split into pages at ';'. The delete subcommand
 * removes a hologram by id, and reload reloads all holograms. Any other input, or no arguments,
 * shows the help text. The HologramModule passed to the constructor does the actual work.
 */
package de.alnovo.commands;

import de.alnovo.modules.hologram.HologramModule;
import de.alnovo.utils.LangManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HoloCommand implements CommandExecutor {
    
    private final HologramModule module;

    public HoloCommand(HologramModule module) {
        this.module = module;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) return true;

        if (!player.hasPermission("alnovo.hologram")) {
            player.sendMessage(LangManager.getPrefix() + "§cKeine Rechte.");
            return true;
        }

        if (args.length < 1) {
            sendHelp(player);
            return true;
        }

        if (args[0].equalsIgnoreCase("create")) {
            // Create needs at least four words, because the text starts only at index 3, after
            // "create", the id and one more word.
            if (args.length < 4) {
                player.sendMessage("§cNutze: /holo create <id> <NONE|FAST|SLOW> <text>");
                return true;
            }
            String id = args[1];
            
            // Text zusammenbauen (alles ab Index 3)
            StringBuilder sb = new StringBuilder();
            // The loop joins the remaining words with single spaces: for create a FAST Hello World
            // the text is "Hello World".
            for (int i = 3; i < args.length; i++) {
                sb.append(args[i]).append(i == args.length - 1 ? "" : " ");
            }
            String fullText = sb.toString().trim();
            
            // Text in Seiten splitten (Trennzeichen ;)
            List<String> pages = new ArrayList<>();
            // The text is split at ';', so "A;B" gives pages [A, B]. split drops trailing empty
            // parts, so "A;B;" still gives two pages, but ";A" gives an empty first page.
            if (fullText.contains(";")) {
                pages.addAll(Arrays.asList(fullText.split(";")));
            } else {
                pages.add(fullText);
            }
            
            // Erstellen an der aktuellen Position des Spielers
            module.createHologram(id, player.getLocation(), pages);
            player.sendMessage(LangManager.getPrefix() + "§aHologramm §e" + id + " §aerstellt (" + pages.size() + " Seiten).");
            
        } else if (args[0].equalsIgnoreCase("delete")) {
            if (args.length < 2) {
                player.sendMessage("§cBitte gib eine ID an: /holo delete <id>");
                return true;
            }
            // The id is passed on as typed, with no check here that it exists.
            module.removeHologram(args[1]);
            player.sendMessage(LangManager.getPrefix() + "§cHologramm §e" + args[1] + " §agelöscht.");
        } else if (args[0].equalsIgnoreCase("reload")) {
            module.reloadHolograms();
            player.sendMessage(LangManager.getPrefix() + "§aHologramme neu geladen.");
        } else {
            sendHelp(player);
        }
        return true;
    }

    private void sendHelp(Player player) {
        player.sendMessage("§8§m-----------§r §6Hologramme §8§m-----------");
        player.sendMessage("§e/holo create <id> <NONE|FAST|SLOW> <text>");
        player.sendMessage("§e/holo delete <id>");
        player.sendMessage("§e/holo reload");
        player.sendMessage("§7Nutze §b; §7für neue Seiten.");
        player.sendMessage("§7Nutze §b\\n §7für Zeilenumbruch.");
    }
}

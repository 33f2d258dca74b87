/*
 * Supplies tab-completion suggestions for many plugin commands. The branch is chosen by the
 * registered command name and the number of words typed so far. Most suggestions are fixed lists,
 * some limited by permissions. Others come from live data: portal names, hologram ids,
 * conversation ids, and the keys under ball.goals and servers in the config. At the end, every
 * candidate is filtered case-insensitively by whether it starts with the last word typed.
 */
package de.alnovo.commands;

import de.alnovo.AlnoVo;
import de.alnovo.modules.hologram.HologramModule;
import de.alnovo.modules.portal.PortalManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.jetbrains.annotations.NotNull;

public class LobbyTabCompleter implements TabCompleter {

    /**
     * Either dependency may be null; the completions that need it are then skipped.
     */
    private final PortalManager portalManager;
    private final HologramModule hologramModule;

    public LobbyTabCompleter(PortalManager portalManager, HologramModule hologramModule) {
        this.portalManager = portalManager;
        this.hologramModule = hologramModule;
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String alias, String[] args) {
        // Everything is gathered here first and prefix-filtered only at the end, so each branch
        // can add its full list.
        List<String> suggestions = new ArrayList<>();
        // getName is the registered command name rather than the alias typed, so each branch
        // matches on registered names.
        String cmdName = command.getName().toLowerCase();

        // --- 1. /NEXUS MENÜ ---
        if (cmdName.equals("alnovo") || cmdName.equals("nexus")) {
            // args always includes the word being typed, so right after "/alnovo " args is [""]
            // with length 1.
            if (args.length == 1) {
                if (sender.hasPermission("alnovo.admin")) {
                    suggestions.addAll(Arrays.asList("reload", "setspawn", "silentjoin", "parkour", "ball", "cleanbubbles", "gadgetshield"));
                }
                // sb is offered to everyone; the admin subcommands above appear only with
                // alnovo.admin.
                suggestions.add("sb");
            } else if (args.length == 2) {
                switch (args[0].toLowerCase()) {
                    case "sb":
                        suggestions.addAll(Arrays.asList("on", "off"));
                        // The scoreboard modes admin and spieler are added only for holders of
                        // alnovo.scoreboard.admin.
                        if (sender.hasPermission("alnovo.scoreboard.admin")) {
                            suggestions.addAll(Arrays.asList("admin", "spieler"));
                        }
                        break;
                    case "silentjoin":
                        suggestions.addAll(Arrays.asList("on", "off"));
                        break;
                    case "parkour":
                        if (sender.hasPermission("alnovo.admin")) {
                            suggestions.addAll(Arrays.asList("setstart", "setfinish", "setcheckpoint", "holo", "reset", "clear", "removeall", "info"));
                        } else {
                            // Players without alnovo.admin see only reset for parkour.
                            suggestions.add("reset");
                        }
                        break;
                    case "ball":
                        if (sender.hasPermission("alnovo.admin")) {
                            suggestions.addAll(Arrays.asList("setspawn", "respawn", "remove", "goal", "score"));
                        }
                        break;
                }
            } else if (args.length == 3) {
                switch (args[0].toLowerCase()) {
                    case "parkour":
                        String parkSub = args[1].toLowerCase();
                        if (parkSub.equals("setstart") || parkSub.equals("setfinish") || parkSub.equals("setcheckpoint") || parkSub.equals("holo")) {
                            // Only the fixed ids 1 and 2 are suggested, for the four parkour
                            // subcommands that take an id.
                            suggestions.addAll(Arrays.asList("1", "2")); // Schlägt ID 1 und 2 vor
                        }
                        break;
                    case "ball":
                        switch (args[1].toLowerCase()) {
                            case "goal":
                                suggestions.addAll(Arrays.asList("pos1", "pos2", "save", "delete", "list", "show", "debug"));
                                break;
                            case "score":
                                suggestions.add("reset");
                                break;
                        }
                        break;
                }
            } else if (args.length == 4) {
                if (args[0].equalsIgnoreCase("ball") && args[1].equalsIgnoreCase("goal")) {
                    switch (args[2].toLowerCase()) {
                        case "save": suggestions.add("<TorName>"); break;
                        case "delete":
                            // getKeys(false) returns only the direct children, i.e. the saved goal
                            // names, not their nested fields.
                            ConfigurationSection section = AlnoVo.getInstance().getConfig().getConfigurationSection("ball.goals");
                            if (section != null) suggestions.addAll(section.getKeys(false));
                            break;
                    }
                }
            } else if (args.length == 5 && args[0].equalsIgnoreCase("ball") && args[1].equalsIgnoreCase("goal") && args[2].equalsIgnoreCase("save")) {
                // This is the fifth word of "ball goal save <name>", and again offers only 1 and
                // 2.
                suggestions.addAll(Arrays.asList("1", "2"));
            }
            
        } 
        // --- 2. /HOLO ---
        else if (cmdName.equals("holo")) {
            if (args.length == 1) {
                suggestions.addAll(Arrays.asList("create", "delete"));
            } else if (args.length == 2 && args[0].equalsIgnoreCase("delete") && hologramModule != null) {
                // Hologram ids are offered only after delete, and only when a module was given.
                suggestions.addAll(hologramModule.getHologramIds());
            }
        }
        // --- 3. /MAINTENANCE ---
        else if (cmdName.equals("maintenance")) {
            if (args.length == 1) {
                suggestions.addAll(Arrays.asList("on", "off"));
            }
        } 
        // --- 4. /PORTAL ---
        else if (cmdName.equals("portal")) {
            if (args.length == 1) {
                suggestions.addAll(Arrays.asList("create", "delete", "list"));
            } else if (args.length == 2 && args[0].equalsIgnoreCase("delete") && portalManager != null) {
                // Portal names come from the PortalManager, only after delete.
                suggestions.addAll(portalManager.getPortalNames());
            }
        } 
        // --- 5. /MAPART ---
        else if (cmdName.equals("mapart")) {
            if (args.length == 1) {
                suggestions.add("https://"); 
            } else if (args.length == 2) {
                // Sizes are given as width x height, for example 3x2.
                suggestions.addAll(Arrays.asList("1x1", "3x2", "6x4", "8x5"));
            }
        }
        // --- 6. /INTRO ---
        else if (cmdName.equals("intro")) {
            if (args.length == 1) {
                suggestions.addAll(Arrays.asList("add", "clear", "start"));
            }
        }
        // --- 7. /BORDER ---
        else if (cmdName.equals("border")) {
            if (args.length == 1) {
                suggestions.addAll(Arrays.asList("circle", "square", "disable"));
            } else if (args.length == 2 && args[0].equalsIgnoreCase("circle")) {
                // These radii are examples only; the border command accepts any number.
                suggestions.addAll(Arrays.asList("10", "25", "50", "100", "250"));
            }
        }
        // --- ALLE ASTOOLS BEFEHLE (/nexuscmd etc.) ---
        else if (cmdName.equals("nexuscmd") || cmdName.equals("ncmd") || cmdName.equals("ascmd") || cmdName.equals("conv")) {
            if (args.length == 1) {
                suggestions.addAll(Arrays.asList("add", "remove", "list", "name", "lookat", "conv", "say", "clearbubbles"));
            } 
            else if (args.length == 2) {
                switch (args[0].toLowerCase()) {
                    case "add":
                    case "remove":
                        // The digits 0 to 9 are offered for the first number argument of add and
                        // remove; remove also gets "all".
                        suggestions.addAll(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
                        if (args[0].equalsIgnoreCase("remove")) suggestions.add("all");
                        break;
                    case "name":
                        // Placeholders in angle brackets survive the filter only while the typed
                        // word is empty or starts with '<'.
                        suggestions.addAll(Arrays.asList("<Anzeigename>", "none"));
                        break;
                    case "say":
                        suggestions.add("<Nachricht>");
                        break;
                    case "conv":
                        suggestions.addAll(Arrays.asList("select1", "select2", "select3", "select4", "link", "unlink", "start"));
                        break;
                }
            }
            else if (args.length == 3) {
                if (args[0].equalsIgnoreCase("add")) {
                    suggestions.addAll(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
                } else if (args[0].equalsIgnoreCase("conv") && (args[1].equalsIgnoreCase("start") || args[1].equalsIgnoreCase("link"))) {
                    // The conversation manager may be null, in which case no ids are offered.
                    if (AlnoVo.getInstance().getConversationManager() != null) {
                        suggestions.addAll(AlnoVo.getInstance().getConversationManager().getConversationIds());
                    }
                }
            }
            else if (args.length == 4) {
                if (args[0].equalsIgnoreCase("add")) {
                    // For add, the fourth word is the kind of command: bungee, console or player.
                    suggestions.addAll(Arrays.asList("bungee", "console", "player"));
                }
            } 
            else if (args.length == 5) {
                // Server-Namen aus der config.yml vorschlagen
                if (args[0].equalsIgnoreCase("add") && args[3].equalsIgnoreCase("bungee")) {
                    // Server names are the top-level keys under servers in config.yml, offered
                    // only when the fourth word was bungee.
                    ConfigurationSection section = AlnoVo.getInstance().getConfig().getConfigurationSection("servers");
                    if (section != null) {
                        suggestions.addAll(section.getKeys(false));
                    }
                }
            }
        } 
        // --- AS-TOOLS BASIS ---
        else if (cmdName.equals("nexustools") || cmdName.equals("astools") || cmdName.equals("nt") || cmdName.equals("ntools")) {
            if (args.length == 1) {
                // These are the first words for the base tools command and its alternative names.
                suggestions.addAll(Arrays.asList("dynamic", "lookat", "addplayer", "addconsole", "remove", "reload", "say"));
            } else if (args.length == 2) {
                if (args[0].equalsIgnoreCase("say")) suggestions.add("<Nachricht>");
                else if (args[0].equalsIgnoreCase("addplayer") || args[0].equalsIgnoreCase("addconsole")) suggestions.addAll(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
            } else if (args.length == 3) {
                // addplayer and addconsole take two number arguments; both positions get the
                // digits 0 to 9.
                if (args[0].equalsIgnoreCase("addplayer") || args[0].equalsIgnoreCase("addconsole")) suggestions.addAll(Arrays.asList("0", "1", "2", "3", "4", "5", "6", "7", "8", "9"));
            }
        }

        // --- FILTER ---
        return suggestions.stream()
        		.filter(s -> s.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
}

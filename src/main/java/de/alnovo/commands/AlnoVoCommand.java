/*
 * Handles player commands for this plugin: shortcut commands that set parkour points on track 1, a
 * teleport to a spawn point kept in the plugin config, and the /alnovo subcommands for reload,
 * spawn setup, silent join, scoreboard, soccer ball, parkour, speech-bubble cleanup and gadget
 * shield. onCommand turns away non-player senders first. It then compares the registered command
 * name with the four shortcut names, and only when none match does it dispatch on args[0]. Parkour
 * subcommands go through handleParkour, which checks the track number with parseTrack before
 * calling the ParkourManager. The spawn point is written by setspawn as six "spawn." config keys
 * and read back by getSpawnFromConfig.
 */
package de.alnovo.commands;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Bukkit executor shared by /setstart, /setcheckpoint, /setfinish, /spawn and /alnovo;
 * dispatch is on the registered command name, not the typed label, so aliases route the same way.
 */
public class AlnoVoCommand implements CommandExecutor {

    /**
     * Every path returns true, so Bukkit never prints the command's usage text, except "ball" with
     * a loaded soccer module, where that module's own return value is passed back.
     */
    @Override
    public boolean onCommand(
            @NotNull CommandSender sender,
            @NotNull Command command,
            @NotNull String label,
            @NotNull String[] args) {

        // Console and command-block senders only get the only_player message; returning true here
        // also keeps Bukkit's usage text hidden.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(LangManager.get("only_player"));
            return true;
        }

        // Any registered name that is not one of the four shortcuts, such as "alnovo", falls
        // through to the subcommand switch below.
        String cmdName = command.getName().toLowerCase();
        // The manager is fetched once here, used by the shortcuts and passed into handleParkour.
        de.alnovo.modules.parkour.ParkourManager pm =
                AlnoVo.getInstance().getParkourManager();

        // /setstart – setzt den Start von Strecke 1
        if (cmdName.equalsIgnoreCase("setstart")) {
            // The shortcut setters need "alnovo.admin", while /spawn below has no permission check
            // in this method.
            if (!player.hasPermission("alnovo.admin")) {
                return noPerm(player);
            }
            // Shortcut commands always target track 1; track 2 is only reachable through
            // "/alnovo parkour ... 2".
            pm.setStartLocation(player, 1);
            return true;
        }

        // /setcheckpoint
        if (cmdName.equalsIgnoreCase("setcheckpoint")) {
            if (!player.hasPermission("alnovo.admin")) {
                return noPerm(player);
            }
            pm.setCheckpoint(player, 1);
            return true;
        }

        // /setfinish
        if (cmdName.equalsIgnoreCase("setfinish")) {
            if (!player.hasPermission("alnovo.admin")) {
                return noPerm(player);
            }
            pm.setFinishLocation(player, 1);
            return true;
        }

        // /spawn
        if (cmdName.equalsIgnoreCase("spawn")) {
            org.bukkit.configuration.file.FileConfiguration config =
                    AlnoVo.getInstance().getConfig();
            // There are three outcomes: with no spawn.world key the player gets spawn_not_set,
            // with the key set but that world not loaded getSpawnFromConfig returns null and the
            // player gets spawn_world_missing, and otherwise the player is teleported.
            if (config.contains("spawn.world")) {
                org.bukkit.Location loc = getSpawnFromConfig(config);
                if (loc != null) {
                    player.teleport(loc);
                    // getLocation is read after the teleport call, so the sound plays at the new
                    // position.
                    player.playSound(
                            player.getLocation(),
                            org.bukkit.Sound.ENTITY_ENDERMAN_TELEPORT,
                            1f, 1.2f);
                    player.sendMessage(LangManager.get("teleport_spawn"));
                } else {
                    player.sendMessage(LangManager.get("spawn_world_missing"));
                }
            } else {
                player.sendMessage(LangManager.get("spawn_not_set"));
            }
            return true;
        }

        // ── Ab hier: /alnovo Unterbefehle ──────────────────────────────
        if (args.length == 0) {
            // A bare /alnovo shows the help text.
            sendInfo(player);
            return true;
        }

        // The subcommand is lowercased, so "Reload" and "reload" take the same branch.
        switch (args[0].toLowerCase()) {

            case "reload" -> {
                if (!player.hasPermission("alnovo.admin")) return noPerm(player);
                AlnoVo.getInstance().reloadPlugin();
                player.sendMessage(LangManager.get("plugin_reloaded"));
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.5f);
            }

            case "setspawn" -> {
                if (!player.hasPermission("alnovo.admin")) return noPerm(player);
                org.bukkit.Location loc = player.getLocation();
                org.bukkit.configuration.file.FileConfiguration config =
                        AlnoVo.getInstance().getConfig();
                config.set("spawn.world",  loc.getWorld().getName());
                config.set("spawn.x",      loc.getX());
                config.set("spawn.y",      loc.getY());
                config.set("spawn.z",      loc.getZ());
                // Yaw and pitch are floats on Location but are stored as doubles;
                // getSpawnFromConfig casts them back to float.
                config.set("spawn.yaw",    (double) loc.getYaw());
                config.set("spawn.pitch",  (double) loc.getPitch());
                // Without saveConfig the new spawn would exist only in memory and be lost when the
                // config is reloaded from disk.
                AlnoVo.getInstance().saveConfig();
                player.sendMessage(LangManager.get("spawn_set"));
            }

            case "silentjoin" -> {
                if (!player.hasPermission("alnovo.silentjoin")) return noPerm(player);
                // Whether the player's UUID is in the collection from getSilentPlayers decides the
                // toggle: present means remove and report off, absent means add and report on.
                if (AlnoVo.getInstance().getSilentPlayers().contains(player.getUniqueId())) {
                    AlnoVo.getInstance().getSilentPlayers().remove(player.getUniqueId());
                    player.sendMessage(LangManager.get("silentjoin_off"));
                } else {
                    AlnoVo.getInstance().getSilentPlayers().add(player.getUniqueId());
                    player.sendMessage(LangManager.get("silentjoin_on"));
                }
            }

            // There is no permission check here; on/off are open to all, and handleScoreboard
            // guards only admin/spieler.
            case "sb" -> handleScoreboard(player, args);

            case "ball" -> {
                // The full args array, still holding "ball" at index 0, is handed to the soccer
                // module unchanged.
                if (AlnoVo.getInstance().getSoccerModule() != null) {
                    return AlnoVo.getInstance().getSoccerModule()
                            .onCommand(sender, command, label, args);
                }
                player.sendMessage(LangManager.get("soccer_module_not_loaded"));
            }

            // Permission checks happen inside handleParkour, because "reset" must stay open to
            // every player.
            case "parkour" -> handleParkour(player, args, pm);

            case "cleanbubbles" -> {
                if (!player.hasPermission("alnovo.admin")) return noPerm(player);
                handleCleanBubbles(player);
            }

            case "gadgetshield" -> {
                // Unlike the other admin subcommands, ops are let in even without the
                // "alnovo.admin" node.
                if (!player.hasPermission("alnovo.admin") && !player.isOp()) {
                    return noPerm(player);
                }
                de.alnovo.modules.gadgets.GadgetShield.toggle(player);
            }

            // An unknown subcommand shows the help text instead of an error.
            default -> sendInfo(player);
        }
        return true;
    }

    // ── Unterbefehle ────────────────────────────────────────────────────────

    private void handleParkour(
            Player player, String[] args,
            de.alnovo.modules.parkour.ParkourManager pm) {

        // "/alnovo parkour" alone needs no permission and prints usage plus the current track
        // info.
        if (args.length < 2) {
            player.sendMessage(LangManager.get("parkour_usage"));
            player.sendMessage(pm.getTrackInfo());
            return;
        }

        String sub = args[1].toLowerCase();
        // This check runs before the switch, so a non-admin typing an unknown parkour subcommand
        // gets no_permission rather than unknown_subcommand.
        if (!player.hasPermission("alnovo.admin") && !sub.equals("reset")) {
            noPerm(player);
            return;
        }

        switch (sub) {

            case "setstart" -> {
                // The track number is args[2]; -1 means parseTrack has already told the player
                // what was wrong, so the branch only returns.
                int track = parseTrack(args, 2, player);
                if (track == -1) return;
                handleSetStart(player, pm, track);
            }

            case "setfinish" -> {
                int track = parseTrack(args, 2, player);
                if (track == -1) return;
                pm.setFinishLocation(player, track);
            }

            case "setcheckpoint" -> {
                int track = parseTrack(args, 2, player);
                if (track == -1) return;
                pm.setCheckpoint(player, track);
            }

            case "reset" -> {
                // This stops only the calling player's own run, which is why reset is the one
                // subcommand allowed without admin rights.
                pm.stopParkour(player);
                player.sendMessage(LangManager.get("parkour_run_aborted"));
            }

            case "clear" -> {
                pm.clearStats();
                player.sendMessage(LangManager.get("parkour_besttimes_cleared"));
            }

            case "removeall" -> {
                pm.removeAllPoints();
                player.sendMessage(LangManager.get("parkour_track_removed"));
                player.playSound(player.getLocation(), Sound.ENTITY_ITEM_BREAK, 1f, 1f);
            }

            case "info" -> player.sendMessage(pm.getTrackInfo());

            case "holo" -> {
                // /alnovo parkour holo <1|2>
                int track = parseTrack(args, 2, player);
                if (track == -1) return;

                de.alnovo.modules.hologram.HologramModule hm =
                        AlnoVo.getInstance().getHologramModule();
                if (hm == null) {
                    player.sendMessage("§cHologram-Modul nicht verfügbar!");
                    return;
                }

                // Hologramm am aktuellen Standort mit Top-10 PAPI-Placeholdern
                String holoId = "parkour_top_" + track;
                // The ID is fixed per track, e.g. "parkour_top_1", so running holo again for the
                // same track reuses that ID; what happens then depends on createHologram.
                java.util.List<String> pages = new java.util.ArrayList<>();
                // The page holds a raw placeholder that PlaceholderAPI resolves at display time,
                // e.g. "%alnovo_parkour_top_2%" for track 2.
                pages.add("%alnovo_parkour_top_" + track + "%");
                hm.createHologram(holoId, player.getLocation(), pages);
                player.sendMessage(
                        "§8[§6Parkour§8] §aLeaderboard-Hologramm für §eStrecke "
                                + track
                                + " §agesetzt! §8(ID: §7" + holoId + "§8)");
                player.sendMessage(
                        "§8[§6Parkour§8] §7Das Hologramm aktualisiert sich automatisch via PlaceholderAPI.");
            }

            default -> player.sendMessage(LangManager.get("unknown_subcommand"));
        }
    }

    /**
     * Returns 1 or 2, or -1 after sending an error message. For example, args
     * ["parkour","setstart"] has length 2, which is not greater than index 2, so the player gets
     * the missing-number message; "abc" fails to parse; "3" parses but is out of range.
     */
    private int parseTrack(String[] args, int index, Player player) {
        if (args.length <= index) {
            player.sendMessage(LangManager.getPrefix()
                    + "§cBitte gib eine Strecken-Nummer an: §e1 §7oder §e2");
            return -1;
        }
        int track;
        try {
            track = Integer.parseInt(args[index]);
        } catch (NumberFormatException e) {
            player.sendMessage(LangManager.getPrefix()
                    + "§cUngültige Strecken-Nummer. Bitte §e1 §7oder §e2 §7verwenden.");
            return -1;
        }
        // Only tracks 1 and 2 are accepted, matching the range that the help and error texts tell
        // players.
        if (track < 1 || track > 2) {
            player.sendMessage(LangManager.getPrefix()
                    + "§cNur Strecke §e1 §7oder §e2 §7sind erlaubt.");
            return -1;
        }
        return track;
    }

    /**
     * Tags an armor stand the player is looking at as a parkour NPC, if there is one, then sets
     * the start point for the track either way.
     */
    private void handleSetStart(
            Player player,
            de.alnovo.modules.parkour.ParkourManager pm,
            int track) {

        // Angeschauten Rüstungsständer im Umkreis von 4 Blöcken als Parkour-NPC markieren (Blickrichtung via Dot-Product)
        org.bukkit.entity.ArmorStand targetAs = null;
        // The search covers a box reaching 4 blocks from the player on each axis.
        for (org.bukkit.entity.Entity e : player.getNearbyEntities(4, 4, 4)) {
            if (e instanceof org.bukkit.entity.ArmorStand as) {
                // Both vectors are unit length, so the dot product is the cosine of the angle
                // between the look direction and the direction to the stand. The test dot > 0.9
                // accepts stands within about 25.8 degrees, since acos(0.9) is about 25.8. Both
                // positions are feet locations, not eye height. A stand at exactly the player's
                // position gives a zero vector, whose normalized parts are NaN, so the test is
                // false.
                double dot = player.getLocation().getDirection().dot(
                        as.getLocation().toVector().subtract(player.getLocation().toVector()).normalize());
                if (dot > 0.9D) {
                    targetAs = as;
                    // The first matching stand in iteration order is taken, not the nearest one or
                    // the one most nearly centred.
                    break;
                }
            }
        }

        if (targetAs != null) {
            targetAs.addScoreboardTag("parkour_npc");
            player.sendMessage(LangManager.get("parkour_npc_marked"));
        }

        // The start point is set whether or not a stand was found, so the NPC tagging is optional.
        pm.setStartLocation(player, track);
    }

    private void handleCleanBubbles(Player player) {
        de.alnovo.modules.armorstandtools.ConversationManager cm =
                AlnoVo.getInstance().getConversationManager();
        // The manager is null when that module is not active, so it is checked before use.
        if (cm == null) {
            player.sendMessage(LangManager.getPrefix() + "§cConversationManager ist nicht aktiv.");
            return;
        }
        cm.clearHangingBubbles();
        player.sendMessage(LangManager.getPrefix() + "§aAlle hängengebliebenen Sprechblasen wurden entfernt.");
        player.playSound(player.getLocation(), org.bukkit.Sound.BLOCK_NOTE_BLOCK_PLING, 1f, 2f);
    }

    // ── Hilfsmethoden ───────────────────────────────────────────────────────

    private boolean noPerm(Player player) {
        // Returning true lets onCommand write "return noPerm(player)" and still suppress Bukkit's
        // usage text.
        player.sendMessage(LangManager.get("no_permission"));
        return true;
    }

    private void handleScoreboard(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(LangManager.get("scoreboard_usage"));
            return;
        }
        // The module is looked up by class and is null when the scoreboard module is disabled.
        de.alnovo.modules.ScoreboardModule sbModule =
                AlnoVo.getInstance().getModuleManager()
                        .getModule(de.alnovo.modules.ScoreboardModule.class);
        if (sbModule == null) {
            player.sendMessage(LangManager.get("scoreboard_module_disabled"));
            return;
        }
        // Values other than on, off, admin or spieler fall through with no message.
        switch (args[1].toLowerCase()) {
            case "on" -> sbModule.setVisibility(player, true);
            case "off" -> sbModule.setVisibility(player, false);
            // Switching between admin and player view needs "alnovo.scoreboard.admin", while
            // on/off need no permission.
            case "admin" -> {
                if (player.hasPermission("alnovo.scoreboard.admin"))
                    sbModule.setAdminMode(player, true);
                else player.sendMessage(LangManager.get("no_permission"));
            }
            case "spieler" -> {
                if (player.hasPermission("alnovo.scoreboard.admin"))
                    sbModule.setAdminMode(player, false);
                else player.sendMessage(LangManager.get("no_permission"));
            }
        }
    }

    private org.bukkit.Location getSpawnFromConfig(
            org.bukkit.configuration.file.FileConfiguration config) {
        // The "world" default only applies if the key is missing, but the /spawn caller checks
        // contains first. Bukkit.getWorld returns null when no world of that name is loaded, and
        // that null is passed back to the caller.
        org.bukkit.World world = org.bukkit.Bukkit.getWorld(
                config.getString("spawn.world", "world"));
        if (world == null) return null;
        // Missing coordinate keys read as 0.0 through getDouble's default.
        return new org.bukkit.Location(
                world,
                config.getDouble("spawn.x"),
                config.getDouble("spawn.y"),
                config.getDouble("spawn.z"),
                (float) config.getDouble("spawn.yaw"),
                (float) config.getDouble("spawn.pitch"));
    }

    private void sendInfo(Player player) {
        player.sendMessage(LangManager.get("info_header"));
        player.sendMessage(LangManager.get("info_title"));
        player.sendMessage("");
        player.sendMessage(LangManager.get("info_spawn"));
        player.sendMessage("§e/nexus parkour setstart <1|2>   §7- Start setzen");
        player.sendMessage("§e/nexus parkour setcheckpoint <1|2> §7- Checkpoint setzen");
        player.sendMessage("§e/nexus parkour setfinish <1|2>  §7- Ziel setzen");
        player.sendMessage("§e/nexus parkour holo <1|2>       §7- Top-10 Hologramm setzen");
        player.sendMessage("§e/nexus parkour reset            §7- Eigenen Run abbrechen");
        player.sendMessage("§e/nexus parkour clear            §7- §cTop-10 Liste löschen");
        player.sendMessage(LangManager.get("info_removeall"));
        player.sendMessage(LangManager.get("info_ball"));
        player.sendMessage(LangManager.get("info_setspawn"));
        player.sendMessage(LangManager.get("info_scoreboard"));
        player.sendMessage(LangManager.get("info_reload"));
        player.sendMessage("§e/alnovo cleanbubbles §7- Hängende Sprechblasen entfernen");
        // The gadgetshield line is shown only to players who would pass the same admin-or-op check
        // in onCommand.
        if (player.hasPermission("alnovo.admin") || player.isOp()) {
            player.sendMessage("§e/alnovo gadgetshield §7- Gadget-Schutz für Admins ein/ausschalten");
        }
        player.sendMessage(LangManager.get("info_footer"));
    }
}

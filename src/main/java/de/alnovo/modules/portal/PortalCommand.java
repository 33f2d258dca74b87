/*
 * Handles the /portal subcommands for players: it checks the argument count, passes names and
 * values to PortalManager and reports the boolean result back in chat. Corner positions set
 * through setpos1 and setpos2 are also kept in two static per-player maps, which other classes can
 * read through the static accessors and which are cleared when the player quits. The constructor
 * registers the instance as a listener, so the quit cleanup runs only once an instance exists.
 */
package de.alnovo.modules.portal;

import de.alnovo.AlnoVo;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PortalCommand implements CommandExecutor, Listener {

    private final PortalManager portalManager;
    /**
     * Static, so every instance and the static accessors share one map per corner; entries are
     * keyed by player UUID and removed in onQuit.
     */
    private static final java.util.Map<java.util.UUID, Location> selection1 = new java.util.HashMap<>();
    private static final java.util.Map<java.util.UUID, Location> selection2 = new java.util.HashMap<>();

    public PortalCommand(PortalManager portalManager) {
        this.portalManager = portalManager;
        // Registering here means each constructed instance adds its own quit handler.
        AlnoVo.getInstance().getServer().getPluginManager().registerEvents(this, AlnoVo.getInstance());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        java.util.UUID uuid = event.getPlayer().getUniqueId();
        selection1.remove(uuid);
        selection2.remove(uuid);
    }

    public static Location getSelection1(Player player) {
        return selection1.get(player.getUniqueId());
    }

    public static Location getSelection2(Player player) {
        return selection2.get(player.getUniqueId());
    }

    public static void setSelection1(Player player, Location loc) {
        selection1.put(player.getUniqueId(), loc);
    }

    public static void setSelection2(Player player, Location loc) {
        selection2.put(player.getUniqueId(), loc);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("Nur Spieler können diesen Befehl nutzen.");
            // Returning false lets Bukkit show the command's usage text to the console or other
            // non-player sender.
            return false;
        }

        Player p = (Player) sender;

        if (args.length == 0) {
            sendHelp(p);
            return true;
        }

        // Subcommands match case-insensitively; every path that reaches the final return true
        // suppresses Bukkit's usage message.
        switch (args[0].toLowerCase()) {
            case "create":
                if (args.length < 3) {
                    p.sendMessage("§cBenutzung: /portal create <Name> <server|world>");
                    return true;
                }
                // Uppercasing accepts any casing of server or world and hands the manager exactly
                // SERVER or WORLD.
                String type = args[2].toUpperCase();
                if (!type.equals("SERVER") && !type.equals("WORLD")) {
                    p.sendMessage("§cTyp muss 'server' oder 'world' sein!");
                    return true;
                }
                portalManager.createPortal(args[1], type, p);
                break;

            case "setpos1":
                if (args.length < 2) {
                    p.sendMessage("§cBenutzung: /portal setpos1 <Name>");
                    return true;
                }
                Location loc1 = p.getLocation();
                // This command records a selection only when the manager reports that the portal
                // exists, so an unknown name leaves the player's selection unchanged.
                if (portalManager.setPortalPos(args[1], 1, loc1)) {
                    setSelection1(p, loc1);
                    p.sendMessage("§aPosition 1 gesetzt für " + args[1]);
                } else {
                    p.sendMessage("§cPortal nicht gefunden.");
                }
                break;

            case "setpos2":
                if (args.length < 2) {
                    p.sendMessage("§cBenutzung: /portal setpos2 <Name>");
                    return true;
                }
                Location loc2 = p.getLocation();
                if (portalManager.setPortalPos(args[1], 2, loc2)) {
                    setSelection2(p, loc2);
                    p.sendMessage("§aPosition 2 gesetzt für " + args[1]);
                } else {
                    p.sendMessage("§cPortal nicht gefunden.");
                }
                break;

            case "setdest":
                if (args.length < 3) {
                    p.sendMessage("§cBenutzung: /portal setdest <Name> <Ziel>");
                    return true;
                }
                // Up to four extra arguments are joined with semicolons, and any beyond args[6]
                // are dropped; for example setdest hub world 10 64 -5 yields world;10;64;-5.
                String dest = args[2];
                if (args.length > 3)
                    dest += ";" + args[3];
                if (args.length > 4)
                    dest += ";" + args[4];
                if (args.length > 5)
                    dest += ";" + args[5];
                if (args.length > 6)
                    dest += ";" + args[6];

                if (portalManager.setDestination(args[1], dest)) {
                    p.sendMessage("§aZiel gesetzt für " + args[1] + ": " + dest);
                } else {
                    p.sendMessage("§cPortal nicht gefunden.");
                }
                break;

            case "setparticle":
                if (args.length < 3) {
                    p.sendMessage("§cBenutzung: /portal setparticle <Name> <ParticleType>");
                    return true;
                }
                // The manager decides whether the particle name is valid; the success message only
                // shows the argument uppercased.
                if (portalManager.setParticle(args[1], args[2])) {
                    p.sendMessage("§aPartikel für " + args[1] + " auf " + args[2].toUpperCase() + " gesetzt.");
                } else {
                    p.sendMessage("§cPortal oder Partikel '" + args[2] + "' nicht gefunden.");
                }
                break;

            case "setspawn":
                if (args.length < 2) {
                    p.sendMessage("§cBenutzung: /portal setspawn <Name>");
                    return true;
                }
                // Of the subcommands in this method, only setspawn checks the alnovo.portal
                // permission here.
                if (!p.hasPermission("alnovo.portal")) {
                    p.sendMessage("§cKeine Rechte!");
                    return true;
                }
                // Cloned so the offset is applied to a copy; the stored spawn lies two blocks
                // toward positive Z from where the player stands and keeps the player's facing.
                Location spawnLoc = p.getLocation().clone();
                spawnLoc.add(0, 0, 2); // 2 Blöcke in Z-Richtung versetzt
                if (portalManager.setPortalReturnSpawn(args[1], spawnLoc)) {
                    p.sendMessage("§aPortal-Spawnpunkt für '" + args[1] + "' gesetzt!");
                } else {
                    p.sendMessage("§cPortal nicht gefunden.");
                }
                break;

            case "delete":
                if (args.length < 2) {
                    p.sendMessage("§cBenutzung: /portal delete <Name>");
                    return true;
                }
                // The confirmation is sent without using any result from deletePortal, so it
                // appears whether or not the name existed.
                portalManager.deletePortal(args[1]);
                p.sendMessage("§aPortal gelöscht.");
                break;

            case "list":
                p.sendMessage("§eAlle Portale:");
                // Prints one line per name returned by getPortalNames, in the order the manager
                // supplies them.
                for (String name : portalManager.getPortalNames()) {
                    p.sendMessage("§7- " + name);
                }
                break;

            default:
                p.sendMessage("§cUnbekannter Befehl.");
                sendHelp(p);
                break;
        }

        return true;
    }

    /**
     * Lists the usage of each subcommand; it is shown when there are no arguments and after an
     * unknown subcommand.
     */
    private void sendHelp(Player p) {
        p.sendMessage("§6--- Portal Hilfe ---");
        p.sendMessage("§e/portal create <Name> <server|world>");
        p.sendMessage("§e/portal setpos1 <Name>");
        p.sendMessage("§e/portal setpos2 <Name>");
        p.sendMessage("§e/portal setdest <Name> <Ziel>");
        p.sendMessage("§e/portal setparticle <Name> <Partikel>");
        p.sendMessage("§e/portal setspawn <Name>");
        p.sendMessage("§e/portal delete <Name>");
        p.sendMessage("§e/portal list");
    }
}

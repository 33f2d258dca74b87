/*
 * Toggles a per-player build mode. Entering it clears the inventory and armour and switches the
 * player to creative. Leaving it clears them again, gives back the lobby items if the items module
 * exists, and restores the default game mode from the config. Membership is kept in a static UUID
 * list that other classes read and change through the two static helpers.
 */
package de.alnovo.commands;

import de.alnovo.AlnoVo;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BuildCommand implements CommandExecutor {

    // Liste von Spielern, die gerade im Build Modus sind
    private static final ArrayList<UUID> buildModePlayers = new ArrayList<>();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) return true;

        // Prüft, ob du das alnovo.build Recht hast
        if (!player.hasPermission("alnovo.build")) {
            player.sendMessage("§cKeine Rechte.");
            return true;
        }

        UUID uuid = player.getUniqueId();

        // Being listed means the command turns build mode off; otherwise it turns it on.
        if (buildModePlayers.contains(uuid)) {
            // --- DEAKTIVIEREN ---
            buildModePlayers.remove(uuid);
            // The inventory is wiped in both directions, so anything gathered in build mode is not
            // kept.
            player.getInventory().clear();
            player.getInventory().setArmorContents(null);
            
            // Lobby Items wieder hinzufügen
            if (AlnoVo.getInstance().getItemsModule() != null) {
                AlnoVo.getInstance().getItemsModule().giveLobbyItems(player);
            }

            // Standard-Gamemode (aus der Config) wiederherstellen
            String defaultGmName = AlnoVo.getInstance().getConfig().getString("lobby.default-gamemode", "Adventure");
            try {
                player.setGameMode(GameMode.valueOf(defaultGmName.toUpperCase()));
            } catch (IllegalArgumentException e) {
                player.setGameMode(GameMode.ADVENTURE); // Falls in der Config Mist steht
            }

            player.sendMessage("§8» §6§lBuild §8| §7Baumodus §cdeaktiviert§7.");
        } else {
            // --- AKTIVIEREN ---
            buildModePlayers.add(uuid);
            player.getInventory().clear();
            player.getInventory().setArmorContents(null);
            
            // Immer auf Kreativ wechseln!
            player.setGameMode(GameMode.CREATIVE);

            player.sendMessage("§8» §6§lBuild §8| §7Baumodus §aaktiviert§7.");
        }

        return true;
    }

    // Statische Hilfsmethoden für andere Klassen
    public static boolean isInBuildMode(Player player) {
        return buildModePlayers.contains(player.getUniqueId());
    }

    /**
     * This drops only the membership; inventory and game mode are left as they are.
     */
    public static void removePlayerFromBuildMode(Player player) {
        buildModePlayers.remove(player.getUniqueId());
    }
}

/*
 * Lets a player with alnovo.admin open the main menu of the lobby settings module; console senders
 * and players without the permission get a LangManager message instead.
 */
package de.alnovo.commands;

import de.alnovo.modules.settings.LobbySettingsModule;
import de.alnovo.utils.LangManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * /settings opens the lobby admin menu of LobbySettingsModule for players with alnovo.admin.
 */
public class LobbySettingsCommand implements CommandExecutor {

    /**
     * Supplied by the caller and used without a null check, so it must be set.
     */
    private final LobbySettingsModule settingsModule;

    public LobbySettingsCommand(LobbySettingsModule settingsModule) {
        this.settingsModule = settingsModule;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(LangManager.get("only_player"));
            return true;
        }
        if (!player.hasPermission("alnovo.admin")) {
            player.sendMessage(LangManager.get("no_permission"));
            return true;
        }
        settingsModule.openMainMenu(player);
        return true;
    }
}

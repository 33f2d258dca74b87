// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit;

import java.util.*;
import java.util.logging.Logger;
import org.bukkit.boss.*;
import org.bukkit.command.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.*;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
	Collection<? extends Player> getOnlinePlayers();
	Player getPlayer(UUID id);
	Player getPlayer(String name);
	World getWorld(String name);
	List<World> getWorlds();
	Entity getEntity(UUID id);
	PluginManager getPluginManager();
	BukkitScheduler getScheduler();
	ScoreboardManager getScoreboardManager();
	Messenger getMessenger();
	Logger getLogger();
	ConsoleCommandSender getConsoleSender();
	boolean dispatchCommand(CommandSender sender, String line);
	Inventory createInventory(InventoryHolder holder, int size, String title);
	BossBar createBossBar(String title, BarColor color, BarStyle style);
	MapView createMap(World world);
	MapView getMap(int id);
	PlayerProfile createPlayerProfile(UUID id, String name);
}

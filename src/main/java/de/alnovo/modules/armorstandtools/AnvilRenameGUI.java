/*
 * Reads a new armor stand name from the player's next chat message rather than from an anvil. The
 * constructor registers the object as a listener, closes the inventory and prompts. The first chat
 * message from that player is cancelled and handed to the main thread. There the listener
 * unregisters, the player's AST.chatInputMode entry is removed, and the name is either applied or
 * cancelled with "abbrechen" before the editor reopens. Quitting also unregisters the listener and
 * clears the entry.
 */
package de.alnovo.modules.armorstandtools;

import de.alnovo.AlnoVo;
import de.alnovo.utils.LangManager;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.concurrent.atomic.AtomicBoolean;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class AnvilRenameGUI implements Listener {
	// ### var ##
	private final Player player;
	private final ArmorStand armorStand;
	private final AtomicBoolean handled = new AtomicBoolean();

	public AnvilRenameGUI(Player player, ArmorStand armorStand) {
		this.player = player;
		this.armorStand = armorStand;
		// Each instance stays registered until its player chats or quits.
		Bukkit.getPluginManager().registerEvents(this, AlnoVo.getInstance());
		player.closeInventory();

		player.sendTitle("§6§lName eingeben", "§7Schreibe den neuen Namen in den §eChat§7. §8(&-Codes erlaubt)", 10, 80,
				20);
		player.sendMessage(
				LangManager.getPrefix() + "§7Gib den neuen §eNamen §7in den Chat ein. §8(&-Farb-Codes erlaubt)");
		player.sendMessage(LangManager.getPrefix() + "§c'abbrechen' §7eingeben zum Abbrechen.");
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onChat(AsyncChatEvent event) {
		if (!event.getPlayer().equals(player))
			return;
		// Only the first message is the name, even when a second one comes before the main-thread
		// task below has unregistered this listener.
		if (!handled.compareAndSet(false, true))
			return;
		// Cancelling keeps the typed name out of public chat.
		event.setCancelled(true);
		String input = PlainTextComponentSerializer.plainText().serialize(event.message()).trim();
		// AsyncChatEvent runs off the main thread, so the entity and player calls are scheduled
		// onto it.
		Bukkit.getScheduler().runTask(AlnoVo.getInstance(), () -> {
			HandlerList.unregisterAll(this);
			AST.chatInputMode.remove(player.getUniqueId());

			if (input.equalsIgnoreCase("abbrechen")) {
				player.sendTitle("§c§lAbgebrochen", "", 5, 30, 10);
				player.sendMessage(LangManager.getPrefix() + "§cNamensänderung abgebrochen.");
			} else {
				// "&aBob" becomes a green "Bob".
				String newName = ChatColor.translateAlternateColorCodes('&', input);
				armorStand.setCustomName(newName);
				// The name is shown only if text remains after colours are stripped: input of just
				// "&a" leaves it hidden.
				armorStand.setCustomNameVisible(!ChatColor.stripColor(newName).isEmpty());

				player.sendTitle("§a§lName gesetzt!", "§r" + newName, 5, 40, 10);
				player.sendMessage(LangManager.getPrefix() + "§aName gesetzt: " + newName);
			}

			// The stand may have been removed while the player was typing.
			if (armorStand.isValid()) {
				new ArmorStandGUI(armorStand, player);
			}
		});
	}

	@EventHandler
	public void onQuit(PlayerQuitEvent event) {
		if (!event.getPlayer().equals(player))
			return;
		// Without this the listener and the chatInputMode entry would outlive the session.
		HandlerList.unregisterAll(this);
		AST.chatInputMode.remove(player.getUniqueId());
	}
}

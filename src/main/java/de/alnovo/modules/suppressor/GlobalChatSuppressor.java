/*
 * Relays two proxy plugin-message channels. Chat payloads are parsed as JSON chat components and
 * sent to every player online here. Control payloads mark a player UUID in SuppressManager's
 * shared set. The join and quit handlers check that set, blank the message for a marked player and
 * clear the mark. A delayed task also clears the mark after 40 ticks, so an unused mark does not
 * linger. onEnable registers the channels and the listener, and onDisable unregisters each of
 * them.
 */
package de.alnovo.modules.suppressor;

import de.alnovo.AlnoVo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.messaging.PluginMessageListener;
import org.bukkit.scheduler.BukkitRunnable;

public class GlobalChatSuppressor implements de.alnovo.api.Module, PluginMessageListener, Listener {

    private static final String CHANNEL_CONTROL = "global:control";
    private static final String CHANNEL_CHAT = "global:chat"; // Chat-Kanal

    private final AlnoVo plugin;

    public GlobalChatSuppressor(AlnoVo plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getName() {
        return "GlobalChatSuppressor";
    }

    @Override
    public void onEnable() {
        // Kanäle registrieren
        plugin.getServer().getMessenger().registerIncomingPluginChannel(plugin, CHANNEL_CONTROL, this);
        // Both incoming channels go to this same instance, and onPluginMessageReceived tells them
        // apart by channel name.
        plugin.getServer().getMessenger().registerIncomingPluginChannel(plugin, CHANNEL_CHAT, this);
        plugin.getServer().getMessenger().registerOutgoingPluginChannel(plugin, CHANNEL_CONTROL);

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
        plugin.getLogger().info("GlobalChatSuppressor aktiviert (Chat Relay included)!");
    }

    @Override
    public void onDisable() {
        HandlerList.unregisterAll(this);
        plugin.getServer().getMessenger().unregisterIncomingPluginChannel(plugin, CHANNEL_CONTROL);
        plugin.getServer().getMessenger().unregisterIncomingPluginChannel(plugin, CHANNEL_CHAT);
        plugin.getServer().getMessenger().unregisterOutgoingPluginChannel(plugin, CHANNEL_CONTROL);
        plugin.getLogger().info("GlobalChatSuppressor deaktiviert!");
    }

    /**
     * Globaler Listener. Prüft auf 'global:control' (Suppress) und 'global:chat' (Nachricht empfangen).
     */
    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        // Any other channel delivered to this listener is ignored.
        if (!channel.equals(CHANNEL_CONTROL) && !channel.equals(CHANNEL_CHAT)) return;

        try {
            if (channel.equals(CHANNEL_CHAT)) {
                // Direkte Weiterleitung der JSON-Chatnachricht vom Proxy an alle Spieler
                BaseComponent[] components = ComponentSerializer.parse(new String(message, StandardCharsets.UTF_8));

                // Nachricht an jeden Spieler in diesem Server senden
                for (Player all : Bukkit.getOnlinePlayers()) {
                    // The payload is parsed once per message, and the same component array is sent
                    // to each recipient.
                    all.spigot().sendMessage(components);
                }

            } else if (channel.equals(CHANNEL_CONTROL)) {
                // Logik zum Unterdrücken von Join/Quit-Nachrichten
                try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(message))) {
                    // The control payload holds a readUTF sub-channel name, then for "suppress" a
                    // readUTF UUID string; each is a two-byte length followed by modified UTF-8.
                    String subChannel = in.readUTF();

                    // The match ignores case, so "SUPPRESS" also triggers; other sub-channels are
                    // read and then dropped.
                    if ("suppress".equalsIgnoreCase(subChannel)) {
                        UUID playerUUID = UUID.fromString(in.readUTF());

                        SuppressManager.suppress(playerUUID);

                        // Entfernt den Spieler nach 2 Sekunden (40 Ticks) wieder aus dem Suppressor
                        new BukkitRunnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread 40 ticks later; if a join or quit
                                // handler already removed the UUID, this removal changes nothing.
                                SuppressManager.unsuppress(playerUUID);
                            }
                        }.runTaskLater(plugin, 40L);
                    }
                }
            }
        } catch (IOException e) {
            // Only an IOException while reading the control payload lands here, for example a
            // message shorter than its declared string length.
            Bukkit.getLogger().severe("Fehler beim Abrufen des Conversation-Managers: " + e.getMessage());
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        if (SuppressManager.isSuppressed(uuid)) {
            // A null message hides the join broadcast, and the mark is cleared at once, so one
            // suppress message hides at most one join or quit.
            event.setJoinMessage(null);
            SuppressManager.unsuppress(uuid);
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        if (SuppressManager.isSuppressed(uuid)) {
            // Same rule as for joins: a null message hides the quit broadcast and the mark is used
            // up.
            event.setQuitMessage(null);
            SuppressManager.unsuppress(uuid);
        }
    }
}

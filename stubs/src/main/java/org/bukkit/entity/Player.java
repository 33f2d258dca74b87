// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

import java.net.InetSocketAddress;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.scoreboard.Scoreboard;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer, ProjectileSource, net.kyori.adventure.audience.Audience {
	@Override String getName();
	String getDisplayName();
	void setDisplayName(String name);
	String getPlayerListHeader();
	String getPlayerListFooter();
	void setPlayerListHeader(String header);
	void setPlayerListFooter(String footer);
	void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut);
	void sendPluginMessage(Plugin source, String channel, byte[] message);
	void kickPlayer(String message);
	boolean performCommand(String command);
	InetSocketAddress getAddress();
	int getPing();
	boolean isSneaking();
	void setSneaking(boolean sneak);
	boolean isFlying();
	void setFlying(boolean flying);
	boolean getAllowFlight();
	void setAllowFlight(boolean flight);
	int getLevel();
	Scoreboard getScoreboard();
	void setScoreboard(Scoreboard scoreboard);
	void hidePlayer(Plugin plugin, Player player);
	void showPlayer(Plugin plugin, Player player);
	boolean canSee(Player player);
	void hideEntity(Plugin plugin, Entity entity);
	boolean canSee(Entity entity);
	int getStatistic(Statistic statistic);
	int getStatistic(Statistic statistic, Material material);
	void incrementStatistic(Statistic statistic);
	void setStatistic(Statistic statistic, int value);
	Spigot spigot();

	// Sounds and particles are accepted and dropped; StandinPlayer remembers fake block changes.
	default void playSound(Location location, Sound sound, float volume, float pitch) {}
	default void sendBlockChange(Location location, BlockData data) {}
	default void spawnParticle(Particle p, Location l, int count, double ox, double oy, double oz, double extra) {}

	/** BungeeCord chat components for the player. */
	class Spigot {
		public void sendMessage(BaseComponent component) { sendMessage(new BaseComponent[] {component}); }
		public void sendMessage(BaseComponent... components) { throw new UnsupportedOperationException(); }
		public void sendMessage(ChatMessageType position, BaseComponent component) { sendMessage(position, new BaseComponent[] {component}); }
		public void sendMessage(ChatMessageType position, BaseComponent... components) { throw new UnsupportedOperationException(); }
	}
}

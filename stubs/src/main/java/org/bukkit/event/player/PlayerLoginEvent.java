// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.player;

import java.net.InetAddress;
import org.bukkit.entity.Player;

public class PlayerLoginEvent extends PlayerEvent {
	public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER }

	/**
	 * Bukkit exposes this through getHostname; this stub has no getter.
	 */
	private final String hostname;
	private final InetAddress address;
	private Result result = Result.ALLOWED;
	private String message = "";

	public PlayerLoginEvent(Player player, String hostname, InetAddress address) {
		super(player);
		this.hostname = hostname;
		this.address = address;
	}

	public InetAddress getAddress() { return address; }
	public Result getResult() { return result; }
	public String getKickMessage() { return message; }
	public void setKickMessage(String m) { message = m; }
	public void allow() { result = Result.ALLOWED; message = ""; }
	public void disallow(Result r, String m) { result = r; message = m; }
}

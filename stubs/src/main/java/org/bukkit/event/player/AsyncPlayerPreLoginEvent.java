// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;
import org.bukkit.event.Event;

/** Fired off the main thread before a player logs in. */
public class AsyncPlayerPreLoginEvent extends Event {
	public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER }

	private final String name;
	private final InetAddress address;
	private final UUID uniqueId;
	private Result result = Result.ALLOWED;
	private String message = "";

	public AsyncPlayerPreLoginEvent(String name, InetAddress address, UUID uniqueId) {
		super(true);
		this.name = name;
		this.address = address;
		this.uniqueId = uniqueId;
	}

	public String getName() { return name; }
	public InetAddress getAddress() { return address; }
	public UUID getUniqueId() { return uniqueId; }
	public Result getLoginResult() { return result; }
	public String getKickMessage() { return message; }
	public void setKickMessage(String m) { message = m; }
	public void allow() { result = Result.ALLOWED; message = ""; }
	public void disallow(Result r, String m) { result = r; message = m; }
}

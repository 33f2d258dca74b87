// Part of the AlnoVo stand-in host (stubs/).
package io.papermc.paper.event.player;

import java.util.Set;
import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/** A chat line, fired off the main thread. */
public class AsyncChatEvent extends PlayerEvent implements Cancellable {
	private final Set<Audience> viewers;
	/**
	 * Unlike Paper's event, this message has no setter, and the event has no renderer.
	 */
	private Component message;
	private boolean cancel;

	public AsyncChatEvent(boolean async, Player player, Set<Audience> viewers, Component message) {
		super(player, async);
		this.viewers = viewers;
		this.message = message;
	}

	public Set<Audience> viewers() { return viewers; }
	public Component message() { return message; }
	@Override public boolean isCancelled() { return cancel; }
	@Override public void setCancelled(boolean c) { cancel = c; }
}

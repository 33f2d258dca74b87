// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerMoveEvent extends PlayerEvent implements Cancellable {
	private boolean cancel;
	private Location from, to;

	public PlayerMoveEvent(Player player, Location from, Location to) { super(player); this.from = from; this.to = to; }

	/**
	 * Bukkit also offers setFrom; this stub does not.
	 */
	public Location getFrom() { return from; }
	public Location getTo() { return to; }
	public void setTo(Location l) { to = l; }
	@Override public boolean isCancelled() { return cancel; }
	@Override public void setCancelled(boolean c) { cancel = c; }
}

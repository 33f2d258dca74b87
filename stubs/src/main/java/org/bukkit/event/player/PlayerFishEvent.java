// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

public class PlayerFishEvent extends PlayerEvent implements Cancellable {
	public enum State { FISHING, CAUGHT_FISH, CAUGHT_ENTITY, IN_GROUND, FAILED_ATTEMPT, REEL_IN, BITE }

	private final Entity caught;
	private final FishHook hook;
	private final State state;
	private boolean cancel;

	public PlayerFishEvent(Player player, Entity caught, FishHook hook, State state) {
		super(player);
		this.caught = caught; this.hook = hook; this.state = state;
	}

	public Entity getCaught() { return caught; }
	public FishHook getHook() { return hook; }
	public State getState() { return state; }
	@Override public boolean isCancelled() { return cancel; }
	@Override public void setCancelled(boolean c) { cancel = c; }
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.entity.EntityEvent;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerUnleashEntityEvent extends EntityEvent implements Cancellable {
	private final Player player;
	private final EquipmentSlot hand;
	private boolean cancel;

	public PlayerUnleashEntityEvent(Entity entity, Player player, EquipmentSlot hand) {
		super(entity);
		this.player = player;
		this.hand = hand;
	}

	public Player getPlayer() { return player; }
	public EquipmentSlot getHand() { return hand; }
	@Override public boolean isCancelled() { return cancel; }
	@Override public void setCancelled(boolean c) { cancel = c; }
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
	protected Entity clickedEntity;
	private final EquipmentSlot hand;
	private boolean cancel;

	public PlayerInteractEntityEvent(Player who, Entity clicked, EquipmentSlot hand) {
		super(who);
		this.clickedEntity = clicked;
		this.hand = hand;
	}

	public Entity getRightClicked() { return clickedEntity; }
	public EquipmentSlot getHand() { return hand; }
	@Override public boolean isCancelled() { return cancel; }
	@Override public void setCancelled(boolean c) { cancel = c; }
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.util.Vector;

public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {
	/**
	 * Bukkit returns this through getClickedPosition; this stub has no getter.
	 */
	private final Vector position;

	public PlayerInteractAtEntityEvent(Player who, Entity clicked, Vector position, EquipmentSlot hand) {
		super(who, clicked, hand);
		this.position = position;
	}

}

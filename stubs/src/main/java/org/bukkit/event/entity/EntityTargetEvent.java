// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityTargetEvent extends EntityEvent implements Cancellable {
	public enum TargetReason { CLOSEST_PLAYER, CLOSEST_ENTITY, TARGET_ATTACKED_ENTITY, FORGOT_TARGET, CUSTOM, UNKNOWN }

	/**
	 * Bukkit has setTarget and getReason; this stub has neither.
	 */
	private Entity target;
	private final TargetReason reason;
	private boolean cancel;

	public EntityTargetEvent(Entity entity, Entity target, TargetReason reason) {
		super(entity);
		this.target = target;
		this.reason = reason;
	}

	public Entity getTarget() { return target; }
	@Override public boolean isCancelled() { return cancel; }
	@Override public void setCancelled(boolean c) { cancel = c; }
}

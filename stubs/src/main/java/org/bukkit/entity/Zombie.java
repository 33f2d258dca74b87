// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

public interface Zombie extends LivingEntity {
	boolean isBaby();
	void setBaby(boolean baby);
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

public interface Zombie extends LivingEntity {
	void setBaby(boolean baby);
}

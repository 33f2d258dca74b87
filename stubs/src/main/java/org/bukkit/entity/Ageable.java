// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

public interface Ageable extends LivingEntity {
	boolean isAdult();
	void setBaby();
	void setAdult();
}

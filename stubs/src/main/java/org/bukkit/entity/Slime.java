// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

public interface Slime extends LivingEntity {
	int getSize();
	void setSize(int size);
}

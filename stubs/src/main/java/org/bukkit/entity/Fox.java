// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

public interface Fox extends Ageable {
	enum Type { RED, SNOW }

	void setFoxType(Type type);
}

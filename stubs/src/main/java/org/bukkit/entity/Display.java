// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

public interface Display extends Entity {
	enum Billboard { FIXED, VERTICAL, HORIZONTAL, CENTER }

	Billboard getBillboard();
	void setBillboard(Billboard billboard);
}

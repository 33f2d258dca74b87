// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;

public interface Tameable extends Ageable {
	boolean isTamed();
	void setTamed(boolean tamed);
	void setOwner(OfflinePlayer owner);
}

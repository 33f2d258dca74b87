// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.persistence;

public interface PersistentDataHolder {
	PersistentDataContainer getPersistentDataContainer();
}

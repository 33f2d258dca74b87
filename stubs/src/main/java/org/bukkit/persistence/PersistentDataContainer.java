// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
	<P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);
	<P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);
	<P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);
	void remove(NamespacedKey key);
	boolean isEmpty();
}

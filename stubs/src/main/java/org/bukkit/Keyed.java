// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit;

public interface Keyed {
	NamespacedKey getKey();
}

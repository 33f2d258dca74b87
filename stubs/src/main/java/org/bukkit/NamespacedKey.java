// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit;

import java.util.Locale;
import org.bukkit.plugin.Plugin;

/** namespace:key */
public final class NamespacedKey {
	public static final String MINECRAFT = "minecraft";
	private final String namespace, key;

	public NamespacedKey(String namespace, String key) {
		// Lowercases both parts without checking characters; Bukkit's constructor instead throws
		// on invalid namespace or key.
		this.namespace = namespace.toLowerCase(Locale.ROOT);
		this.key = key.toLowerCase(Locale.ROOT);
	}

	public NamespacedKey(Plugin plugin, String key) { this(plugin.getName(), key); }

	public static NamespacedKey minecraft(String key) { return new NamespacedKey(MINECRAFT, key); }


	@Override public boolean equals(Object o) { return o instanceof NamespacedKey k && k.namespace.equals(namespace) && k.key.equals(key); }
	@Override public int hashCode() { return toString().hashCode(); }
	@Override public String toString() { return namespace + ":" + key; }
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit;

import java.util.*;
import org.bukkit.entity.Wolf;

/** Keyed values by key. */
public interface Registry<T extends Keyed> extends Iterable<T> {
	Registry<Wolf.Variant> WOLF_VARIANT = new SimpleRegistry<>(java.util.List.of(Wolf.Variant.values()));

	T get(NamespacedKey key);

	final class SimpleRegistry<T extends Keyed> implements Registry<T> {
		private final Map<NamespacedKey, T> map = new LinkedHashMap<>();

		public SimpleRegistry(Collection<T> values) { for (T t : values) map.put(t.getKey(), t); }

		@Override public T get(NamespacedKey key) { return map.get(key); }
		@Override public Iterator<T> iterator() { return map.values().iterator(); }
	}
}

// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import org.bukkit.NamespacedKey;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Persistent data kept as primitive values by key. */
public class PdcImpl implements PersistentDataContainer {
	private final Map<NamespacedKey, Object> map = new LinkedHashMap<>();

	@Override public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { map.put(key, type.toPrimitive(value)); }

	@Override @SuppressWarnings("unchecked")
	public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
		Object o = map.get(key);
		if (o == null) return null;
		if (!type.getPrimitiveType().isInstance(o)) throw new IllegalArgumentException("stored value is a " + o.getClass().getSimpleName() + ", not a " + type.getPrimitiveType().getSimpleName());
		return type.fromPrimitive((P) o);
	}

	@Override public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) {
		Object o = map.get(key);
		return o != null && type.getPrimitiveType().isInstance(o);
	}

	@Override public void remove(NamespacedKey key) { map.remove(key); }
	@Override public boolean isEmpty() { return map.isEmpty(); }

	public PdcImpl copy() { PdcImpl c = new PdcImpl(); c.map.putAll(map); return c; }

	@Override public boolean equals(Object o) { return o instanceof PdcImpl p && p.map.equals(map); }
	@Override public int hashCode() { return map.hashCode(); }
	@Override public String toString() { return map.toString(); }
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.persistence;

/** How a value is kept in a persistent data container. */
public interface PersistentDataType<P, C> {
	PersistentDataType<Byte, Byte> BYTE = new Primitive<>(Byte.class);

	Class<P> getPrimitiveType();
	P toPrimitive(C complex);
	C fromPrimitive(P primitive);

	final class Primitive<T> implements PersistentDataType<T, T> {
		private final Class<T> type;
		Primitive(Class<T> type) { this.type = type; }
		public Class<T> getPrimitiveType() { return type; }
		public T toPrimitive(T c) { return c; }
		public T fromPrimitive(T p) { return p; }
	}
}

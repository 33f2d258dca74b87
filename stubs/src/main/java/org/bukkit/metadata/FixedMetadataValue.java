// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

/** A metadata value that does not change. */
public class FixedMetadataValue implements MetadataValue {
	private final Plugin owner;
	private final Object value;

	public FixedMetadataValue(Plugin owner, Object value) { this.owner = owner; this.value = value; }

	/**
	 * Nonzero numbers give false here, unlike Bukkit.
	 */
	@Override public boolean asBoolean() { return value instanceof Boolean b ? b : Boolean.parseBoolean(asString()); }
	@Override public String asString() { return value == null ? "" : value.toString(); }
	@Override public Plugin getOwningPlugin() { return owner; }
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public interface MetadataValue {
	boolean asBoolean();
	String asString();
	Plugin getOwningPlugin();
}

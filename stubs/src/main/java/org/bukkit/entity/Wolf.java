// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

import java.util.Locale;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public interface Wolf extends Tameable {
	/** Coat variants, looked up through Registry.WOLF_VARIANT by minecraft key. */
	enum Variant implements Keyed {
		PALE, SPOTTED, SNOWY, BLACK, ASHEN, RUSTY, WOODS, CHESTNUT, STRIPED;

		@Override public NamespacedKey getKey() { return NamespacedKey.minecraft(name().toLowerCase(Locale.ROOT)); }
	}

	void setVariant(Variant variant);
}

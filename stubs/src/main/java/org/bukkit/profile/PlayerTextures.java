// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.profile;

import java.net.URL;

public interface PlayerTextures {
	void setSkin(URL skin);
	boolean isEmpty();
}

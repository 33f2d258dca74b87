// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

import org.bukkit.Color;

public interface TextDisplay extends Display {
	String getText();
	void setText(String text);
	void setBackgroundColor(Color color);
}

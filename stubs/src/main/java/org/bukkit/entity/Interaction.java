// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.entity;

public interface Interaction extends Entity {
	float getInteractionWidth();
	void setInteractionWidth(float width);
	float getInteractionHeight();
	void setInteractionHeight(float height);
}

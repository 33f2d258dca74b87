// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.scoreboard;

public interface Objective {
	String getName();
	String getDisplayName();
	void setDisplayName(String name);
	void setDisplaySlot(DisplaySlot slot);
	Score getScore(String entry);
	Scoreboard getScoreboard();
	void unregister();
}

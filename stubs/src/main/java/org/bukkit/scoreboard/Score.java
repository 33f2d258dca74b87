// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.scoreboard;

public interface Score {
	String getEntry();
	int getScore();
	void setScore(int score);
}

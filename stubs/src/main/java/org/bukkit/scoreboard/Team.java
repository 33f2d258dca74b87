// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.scoreboard;

public interface Team {
	String getName();
	String getDisplayName();
	void setDisplayName(String name);
	String getPrefix();
	void setPrefix(String prefix);
	String getSuffix();
	void setSuffix(String suffix);
	void addEntry(String entry);
	boolean removeEntry(String entry);
	boolean hasEntry(String entry);
	int getSize();
	Scoreboard getScoreboard();
	void unregister();
}

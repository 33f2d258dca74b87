// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.scoreboard;

public interface Scoreboard {
	Objective registerNewObjective(String name, String criteria, String displayName);
	Objective getObjective(String name);
	Objective getObjective(DisplaySlot slot);
	Team getTeam(String name);
	Team registerNewTeam(String name);
	Team getEntryTeam(String entry);
}

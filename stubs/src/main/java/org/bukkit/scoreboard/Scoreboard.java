// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.scoreboard;

import java.util.Set;

public interface Scoreboard {
	Objective registerNewObjective(String name, String criteria, String displayName);
	Objective registerNewObjective(String name, Criteria criteria, String displayName);
	Objective getObjective(String name);
	Objective getObjective(DisplaySlot slot);
	Team getTeam(String name);
	Team registerNewTeam(String name);
	Team getEntryTeam(String entry);
}

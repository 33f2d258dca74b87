// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.scoreboard;

/** What an objective counts; the stand-in knows only dummy objectives (set by the plug-in). */
public interface Criteria {
	Criteria DUMMY = () -> "dummy";

	String getName();

	static Criteria create(String name) { return () -> name; }
}

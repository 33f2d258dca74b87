// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import org.bukkit.scoreboard.*;

/** A scoreboard with objectives, scores and teams. */
public class ScoreboardImpl implements Scoreboard {
	private final Map<String, ObjectiveImpl> objectives = new LinkedHashMap<>();
	private final Map<DisplaySlot, ObjectiveImpl> slots = new EnumMap<>(DisplaySlot.class);
	private final Map<String, TeamImpl> teams = new LinkedHashMap<>();

	@Override public Objective registerNewObjective(String name, String criteria, String displayName) {
		if (objectives.containsKey(name)) throw new IllegalArgumentException("this scoreboard has an objective " + name + " already");
		ObjectiveImpl o = new ObjectiveImpl(name, displayName);
		objectives.put(name, o);
		return o;
	}
	@Override public Objective getObjective(String name) { return objectives.get(name); }
	@Override public Objective getObjective(DisplaySlot slot) { return slots.get(slot); }
	@Override public Team getTeam(String name) { return teams.get(name); }
	@Override public Team registerNewTeam(String name) {
		if (teams.containsKey(name)) throw new IllegalArgumentException("this scoreboard has a team " + name + " already");
		TeamImpl t = new TeamImpl(name);
		teams.put(name, t);
		return t;
	}
	@Override public Team getEntryTeam(String entry) {
		for (TeamImpl t : teams.values()) if (t.entries.contains(entry)) return t;
		return null;
	}

	List<Score> scores(Objective o) {
		ObjectiveImpl oi = (ObjectiveImpl) o;
		List<Score> r = new ArrayList<>();
		for (String e : oi.scores.keySet()) r.add(oi.getScore(e));
		return r;
	}

	class ObjectiveImpl implements Objective {
		private final String name;
		private String displayName;
		final Map<String, Integer> scores = new LinkedHashMap<>();
		private boolean registered = true;

		ObjectiveImpl(String name, String displayName) { this.name = name; this.displayName = displayName; }

		private void check() { if (!registered) throw new IllegalStateException("this objective or team was unregistered"); }
		@Override public String getName() { check(); return name; }
		@Override public String getDisplayName() { check(); return displayName; }
		@Override public void setDisplayName(String n) { check(); displayName = n; }
		@Override public void setDisplaySlot(DisplaySlot slot) {
			check();
			slots.values().removeIf(o -> o == this);
			if (slot != null) slots.put(slot, this);
		}
		@Override public Score getScore(String entry) {
			check();
			return new Score() {
				@Override public String getEntry() { return entry; }
				@Override public int getScore() { return scores.getOrDefault(entry, 0); }
				@Override public void setScore(int s) { scores.put(entry, s); }
			};
		}
		@Override public Scoreboard getScoreboard() { return ScoreboardImpl.this; }
		@Override public void unregister() {
			check();
			registered = false;
			objectives.remove(name);
			slots.values().removeIf(o -> o == this);
		}
	}

	class TeamImpl implements Team {
		private final String name;
		private String displayName, prefix = "", suffix = "";
		private boolean registered = true;
		final Set<String> entries = new LinkedHashSet<>();

		TeamImpl(String name) { this.name = name; this.displayName = name; }

		private void check() { if (!registered) throw new IllegalStateException("this objective or team was unregistered"); }
		@Override public String getName() { check(); return name; }
		@Override public String getDisplayName() { check(); return displayName; }
		@Override public void setDisplayName(String n) { check(); displayName = n; }
		@Override public String getPrefix() { check(); return prefix; }
		@Override public void setPrefix(String p) { check(); prefix = p == null ? "" : p; }
		@Override public String getSuffix() { check(); return suffix; }
		@Override public void setSuffix(String s) { check(); suffix = s == null ? "" : s; }
		@Override public void addEntry(String e) {
			check();
			for (TeamImpl t : teams.values()) t.entries.remove(e);
			entries.add(e);
		}
		@Override public boolean removeEntry(String e) { check(); return entries.remove(e); }
		@Override public boolean hasEntry(String e) { check(); return entries.contains(e); }
		@Override public int getSize() { check(); return entries.size(); }
		@Override public Scoreboard getScoreboard() { return ScoreboardImpl.this; }
		@Override public void unregister() { check(); registered = false; teams.remove(name); }
	}
}

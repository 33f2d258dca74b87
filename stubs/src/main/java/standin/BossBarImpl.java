// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import org.bukkit.boss.*;
import org.bukkit.entity.Player;

public class BossBarImpl implements BossBar {
	private String title;
	private double progress = 1.0;
	private boolean visible = true;
	private final List<Player> players = new ArrayList<>();

	BossBarImpl(String title) { this.title = title; }

	@Override public String getTitle() { return title; }
	@Override public void setTitle(String t) { title = t; }
	@Override public double getProgress() { return progress; }
	@Override public void setProgress(double p) {
		if (p < 0 || p > 1) throw new IllegalArgumentException("boss bar progress " + p + " is outside 0..1");
		progress = p;
	}
	@Override public boolean isVisible() { return visible; }
	@Override public void setVisible(boolean v) { visible = v; }
	/**
	 * A null player is accepted here, whereas Bukkit rejects it.
	 */
	@Override public synchronized void addPlayer(Player p) { if (!players.contains(p)) players.add(p); }
	@Override public synchronized void removePlayer(Player p) { players.remove(p); }
	@Override public synchronized List<Player> getPlayers() { return new ArrayList<>(players); }
	@Override public synchronized void removeAll() { players.clear(); }
}

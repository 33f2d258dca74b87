// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.boss;

import java.util.List;
import org.bukkit.entity.Player;

public interface BossBar {
	String getTitle();
	void setTitle(String title);
	double getProgress();
	void setProgress(double progress);
	boolean isVisible();
	void setVisible(boolean visible);
	void addPlayer(Player player);
	void removePlayer(Player player);
	List<Player> getPlayers();
	void removeAll();
}

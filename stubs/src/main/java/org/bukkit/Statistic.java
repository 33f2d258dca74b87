// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit;

public enum Statistic {
	PLAYER_KILLS, MOB_KILLS, DEATHS, DAMAGE_DEALT, MINE_BLOCK, DROP_COUNT, FISH_CAUGHT, BELL_RING, FLY_ONE_CM,
	WALK_ONE_CM, JUMP, PLAY_ONE_MINUTE, TIME_SINCE_DEATH, LEAVE_GAME
}

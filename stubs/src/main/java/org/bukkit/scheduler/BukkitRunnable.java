// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** A Runnable that schedules itself and can cancel itself. */
public abstract class BukkitRunnable implements Runnable {
	private BukkitTask task;

	public synchronized boolean isCancelled() {
		if (task == null) throw new IllegalStateException("this runnable has no task yet");
		return task.isCancelled();
	}

	public synchronized void cancel() {
		if (task == null) throw new IllegalStateException("this runnable has no task yet");
		task.cancel();
	}

	/**
	 * Only the delayed and timer forms exist here; Bukkit also offers runTask and asynchronous
	 * variants.
	 */
	public synchronized BukkitTask runTaskLater(Plugin p, long delay) { check(); return task = Bukkit.getScheduler().runTaskLater(p, this, delay); }
	public synchronized BukkitTask runTaskTimer(Plugin p, long delay, long period) { check(); return task = Bukkit.getScheduler().runTaskTimer(p, this, delay, period); }

	public synchronized int getTaskId() {
		if (task == null) throw new IllegalStateException("this runnable has no task yet");
		return task.getTaskId();
	}

	private void check() {
		if (task != null) throw new IllegalStateException("this runnable already runs as task " + task.getTaskId());
	}
}

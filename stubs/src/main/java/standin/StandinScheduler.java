// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Sync tasks run when the server ticks; async ones on worker threads. */
public class StandinScheduler implements BukkitScheduler {
	private final AtomicInteger ids = new AtomicInteger(1);
	private final List<Task> tasks = new ArrayList<>();
	private volatile long currentTick;
	final ExecutorService workers = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "Standin-Worker");
		t.setDaemon(true);
		return t;
	});
	private final AtomicInteger inFlight = new AtomicInteger();
	private final Set<Integer> running = ConcurrentHashMap.newKeySet();

	class Task implements BukkitTask {
		final int id = ids.getAndIncrement();
		final Plugin owner;
		final Runnable body;
		final boolean sync;
		final long period;
		long next;
		volatile boolean cancelled;

		Task(Plugin owner, Runnable body, boolean sync, long delay, long period) {
			this.owner = owner; this.body = body; this.sync = sync; this.period = period;
			this.next = currentTick + Math.max(1, delay);
		}

		@Override public int getTaskId() { return id; }
		@Override public boolean isCancelled() { return cancelled; }
		@Override public void cancel() { cancelTask(id); }

		void run() {
			running.add(id);
			try {
				body.run();
			} catch (Throwable t) {
				System.out.println("[Server] WARN: Task #" + id + " for " + owner.getName() + " generated an exception");
				t.printStackTrace(System.out);
			} finally {
				running.remove(id);
			}
		}
	}

	private Task add(Plugin p, Runnable r, boolean sync, long delay, long period) {
		if (p == null) throw new IllegalArgumentException("a task needs its plug-in");
		if (!p.isEnabled()) throw new IllegalStateException(p.getName() + " is disabled and may schedule no task");
		Task t = new Task(p, r, sync, delay, period);
		synchronized (tasks) { tasks.add(t); }
		return t;
	}

	@Override public BukkitTask runTask(Plugin p, Runnable r) { return add(p, r, true, 0, -1); }
	@Override public BukkitTask runTaskLater(Plugin p, Runnable r, long d) { return add(p, r, true, d, -1); }
	@Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long d, long per) { return add(p, r, true, d, Math.max(1, per)); }
	@Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) {
		if (!p.isEnabled()) throw new IllegalStateException(p.getName() + " is disabled and may schedule no task");
		Task t = new Task(p, r, false, 0, -1);
		submit(t);
		return t;
	}

	private void submit(Task t) {
		inFlight.incrementAndGet();
		workers.execute(() -> {
			try {
				if (!t.cancelled) t.run();
			} finally {
				inFlight.decrementAndGet();
			}
		});
	}

	/** Runs a body off the main thread and waits for it (async events), at most 10 s. */
	void runOffMainAndWait(Runnable r) {
		inFlight.incrementAndGet();
		Future<?> f = workers.submit(() -> {
			try { r.run(); } finally { inFlight.decrementAndGet(); }
		});
		try {
			f.get(10, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			System.out.println("[Server] ERROR: " + e.getCause());
			e.getCause().printStackTrace(System.out);
		} catch (TimeoutException | InterruptedException e) {
			System.out.println("[Server] ERROR: async work did not finish within 10 s");
		}
	}

	@Override public void cancelTask(int id) {
		synchronized (tasks) {
			for (Task t : tasks) if (t.id == id) t.cancelled = true;
			tasks.removeIf(t -> t.id == id);
		}
	}

	@Override public void cancelTasks(Plugin p) {
		synchronized (tasks) {
			for (Task t : tasks) if (t.owner == p) t.cancelled = true;
			tasks.removeIf(t -> t.owner == p);
		}
	}


	public long getCurrentTick() { return currentTick; }

	/** One server tick: due sync tasks run here, due async ones are handed to workers. */
	void tick() {
		currentTick++;
		List<Task> due = new ArrayList<>();
		synchronized (tasks) {
			for (Task t : tasks) if (!t.cancelled && t.next <= currentTick) due.add(t);
		}
		for (Task t : due) {
			if (t.cancelled) continue;
			if (t.period > 0) t.next = currentTick + t.period;
			else synchronized (tasks) { tasks.remove(t); }
			if (t.sync) t.run();
			else submit(t);
		}
	}

	/** Blocks until async tasks and async events in flight are done (max ~10 s). */
	void waitForAsync() {
		long end = System.currentTimeMillis() + 10_000;
		while (inFlight.get() > 0 && System.currentTimeMillis() < end) {
			try { Thread.sleep(5); } catch (InterruptedException e) { return; }
		}
	}

	void shutdown() {
		synchronized (tasks) { for (Task t : tasks) t.cancelled = true; tasks.clear(); }
		workers.shutdown();
		try { workers.awaitTermination(2, TimeUnit.SECONDS); } catch (InterruptedException ignored) { }
		workers.shutdownNow();
	}

	/** How many tasks are scheduled and not yet done or cancelled. */
	public int pendingTasks() { synchronized (tasks) { return tasks.size(); } }
}

// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.event.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

/** Plug-ins by name and event handlers by priority. */
public class StandinPluginManager implements PluginManager {
	private final StandinServer server;
	final Map<String, Plugin> plugins = new LinkedHashMap<>();
	private final List<Reg> regs = new CopyOnWriteArrayList<>();

	record Reg(Listener listener, Plugin plugin, Method method, Class<?> type, EventPriority priority, boolean ignoreCancelled) {}

	/** Events with a handler list of their own on a real server: listeners of a superclass do not get them. */
	private static final Set<Class<?>> OWN_LIST = Set.of(org.bukkit.event.player.PlayerInteractAtEntityEvent.class,
			org.bukkit.event.player.PlayerArmorStandManipulateEvent.class);

	private static boolean reaches(Class<?> type, Event e) {
		if (!type.isInstance(e)) return false;
		for (Class<?> c = e.getClass(); c != type; c = c.getSuperclass()) if (OWN_LIST.contains(c)) return false;
		return true;
	}

	StandinPluginManager(StandinServer server) { this.server = server; }

	@Override public synchronized void registerEvents(Listener l, Plugin p) {
		if (p == null || !p.isEnabled()) throw new IllegalStateException("only an enabled plug-in may register " + l);
		List<Method> methods = new ArrayList<>();
		Set<String> seen = new HashSet<>();
		for (Class<?> c = l.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getAnnotation(EventHandler.class) == null || m.isBridge() || m.isSynthetic()) continue;
				if (!seen.add(m.getName() + Arrays.toString(m.getParameterTypes()))) continue;
				methods.add(m);
			}
		}
		List<Reg> all = new ArrayList<>(regs);
		for (Method m : methods) {
			if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
				p.getLogger().severe("@EventHandler " + m + " of " + l.getClass() + " does not take one event; skipped");
				continue;
			}
			m.setAccessible(true);
			EventHandler h = m.getAnnotation(EventHandler.class);
			all.add(new Reg(l, p, m, m.getParameterTypes()[0], h.priority(), h.ignoreCancelled()));
		}
		all.sort(Comparator.comparingInt(r -> r.priority().ordinal()));
		regs.clear();
		regs.addAll(all);
	}

	public synchronized void unregister(Listener l) { regs.removeIf(r -> r.listener() == l); }
	public synchronized void unregister(Plugin p) { regs.removeIf(r -> r.plugin() == p); }

	/** Number of handlers a listener has registered (for tests). */

	@Override public void callEvent(Event e) {
		for (Reg r : regs) {
			if (!reaches(r.type(), e)) continue;
			if (!r.plugin().isEnabled()) continue;
			if (r.ignoreCancelled() && e instanceof Cancellable c && c.isCancelled()) continue;
			try {
				r.method().invoke(r.listener(), e);
			} catch (InvocationTargetException ex) {
				System.out.println("[Server] ERROR: a handler of " + r.plugin().getName() + " threw on " + e.getEventName());
				ex.getCause().printStackTrace(System.out);
			} catch (IllegalAccessException ex) {
				throw new IllegalStateException(ex);
			}
		}
	}

	@Override public Plugin getPlugin(String name) { return plugins.get(name); }
	@Override public boolean isPluginEnabled(String name) { Plugin p = plugins.get(name); return p != null && p.isEnabled(); }
}

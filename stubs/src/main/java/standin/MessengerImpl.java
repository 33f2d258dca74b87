// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.util.*;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.PluginMessageListener;

/** Plugin-message channels per plug-in. */
public class MessengerImpl implements Messenger {
	private final Map<Plugin, Set<String>> outgoing = new HashMap<>();
	private final List<Object[]> incoming = new ArrayList<>();

	@Override public synchronized void registerOutgoingPluginChannel(Plugin p, String c) { outgoing.computeIfAbsent(p, k -> new HashSet<>()).add(c); }
	@Override public synchronized void unregisterOutgoingPluginChannel(Plugin p, String c) { Set<String> s = outgoing.get(p); if (s != null) s.remove(c); }
	@Override public synchronized void unregisterOutgoingPluginChannel(Plugin p) { outgoing.remove(p); }
	@Override public synchronized void registerIncomingPluginChannel(Plugin p, String c, PluginMessageListener l) { incoming.add(new Object[] {p, c, l}); }
	@Override public synchronized void unregisterIncomingPluginChannel(Plugin p, String c) { incoming.removeIf(o -> o[0] == p && o[1].equals(c)); }
	@Override public synchronized void unregisterIncomingPluginChannel(Plugin p) { incoming.removeIf(o -> o[0] == p); }
	@Override public synchronized boolean isOutgoingChannelRegistered(Plugin p, String c) { Set<String> s = outgoing.get(p); return s != null && s.contains(c); }

	/** Hands a message from the proxy to every listener of the channel; returns how many got it. */
	int deliver(String channel, Player via, byte[] data) {
		List<Object[]> l;
		synchronized (this) { l = new ArrayList<>(incoming); }
		int n = 0;
		for (Object[] o : l) {
			if (!o[1].equals(channel) || !((Plugin) o[0]).isEnabled()) continue;
			try {
				((PluginMessageListener) o[2]).onPluginMessageReceived(channel, via, data);
			} catch (Throwable t) {
				System.out.println("[Server] ERROR: the plugin message listener of " + ((Plugin) o[0]).getName() + " threw");
				t.printStackTrace(System.out);
			}
			n++;
		}
		return n;
	}
}

// Part of the AlnoVo stand-in host (stubs/): a plain stand-in for the LuckPerms plug-in.
package standin.luckperms;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.*;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;
import org.bukkit.OfflinePlayer;
import standin.BundledPlugin;
import standin.StandinServer;

/**
 * The "LuckPerms" plug-in of the stand-in server. Its API instance, registered with LuckPermsProvider,
 * answers only what the plug-in calls (users by UUID, their permission checks and prefix), from the
 * stand-in's own permission store (the console's perm verb); any other API call throws. A prefix is
 * the text of the highest-weight node "prefix.WEIGHT.TEXT" set for the user. The PlaceholderAPI
 * expansion "luckperms" answers %luckperms_prefix% from the same data.
 */
public class LuckPermsStandin extends BundledPlugin {
	private final StandinServer server;

	public LuckPermsStandin(StandinServer server) {
		super(server, "LuckPerms", "5.4-standin");
		this.server = server;
		UserManager users = proxy(UserManager.class, (m, a) -> switch (m.getName()) {
			case "getUser" -> a[0] instanceof UUID id && server.getPlayer(id) != null ? user(id) : null;
			case "loadUser" -> CompletableFuture.completedFuture(user((UUID) a[0]));
			default -> unsupported(m);
		});
		LuckPerms api = proxy(LuckPerms.class, (m, a) -> m.getName().equals("getUserManager") ? users : unsupported(m));
		provider("register", api);
		new PlaceholderExpansion() {
			@Override public String getIdentifier() { return "luckperms"; }
			@Override public String getAuthor() { return "stand-in"; }
			@Override public String getVersion() { return "5.4-standin"; }
			@Override public String onRequest(OfflinePlayer p, String params) {
				return params.equals("prefix") && p != null ? Objects.requireNonNullElse(prefix(p.getUniqueId()), "") : null;
			}
		}.register();
	}

	@Override public void onDisable() {
		super.onDisable();
		provider("unregister");
	}

	/** LuckPermsProvider's register and unregister are package-private; reflection reaches them. */
	private static void provider(String name, Object... args) {
		try {
			Method m = args.length == 0 ? LuckPermsProvider.class.getDeclaredMethod(name) : LuckPermsProvider.class.getDeclaredMethod(name, LuckPerms.class);
			m.setAccessible(true);
			m.invoke(null, args);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot " + name + " the LuckPerms stand-in", e);
		}
	}

	private User user(UUID id) {
		CachedPermissionData perms = proxy(CachedPermissionData.class, (m, a) -> {
			if (!m.getName().equals("checkPermission")) return unsupported(m);
			// Only an exact node name is matched; LuckPerms also resolves inherited groups,
			// wildcards and contexts.
			Boolean v = server.grantsOf(id).get((String) a[0]);
			return v == null ? Tristate.UNDEFINED : Tristate.of(v);
		});
		CachedMetaData meta = proxy(CachedMetaData.class, (m, a) -> m.getName().equals("getPrefix") ? prefix(id) : unsupported(m));
		CachedDataManager data = proxy(CachedDataManager.class, (m, a) -> switch (m.getName()) {
			case "getPermissionData" -> perms;
			case "getMetaData" -> meta;
			default -> unsupported(m);
		});
		return proxy(User.class, (m, a) -> switch (m.getName()) {
			case "getCachedData" -> data;
			case "getUniqueId" -> id;
			default -> unsupported(m);
		});
	}

	private String prefix(UUID id) {
		String text = null;
		int best = Integer.MIN_VALUE;
		for (Map.Entry<String, Boolean> e : server.grantsOf(id).entrySet()) {
			String[] p = e.getKey().split("\\.", 3);
			if (p.length == 3 && p[0].equalsIgnoreCase("prefix") && e.getValue() && p[1].matches("-?\\d{1,9}") && Integer.parseInt(p[1]) > best) {
				best = Integer.parseInt(p[1]);
				text = p[2];
			}
		}
		return text;
	}

	private static Object unsupported(Method m) {
		throw new UnsupportedOperationException("the LuckPerms stand-in does not answer " + m.getName());
	}

	private static <T> T proxy(Class<T> type, BiFunction<Method, Object[], Object> answer) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, m, a) -> switch (m.getName()) {
			case "toString" -> type.getSimpleName() + " (LuckPerms stand-in)";
			case "hashCode" -> System.identityHashCode(self);
			case "equals" -> self == a[0];
			default -> answer.apply(m, a);
		}));
	}
}

// Part of the AlnoVo stand-in host (stubs/).
package standin;

import java.net.InetSocketAddress;
import java.util.*;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.*;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.scoreboard.*;

/** A player of the stand-in: keeps everything it was shown. */
public class StandinPlayer extends LivingEntityImpl implements Player {
	private final String name;
	private final InetSocketAddress address;
	private boolean op, online = true;
	private GameMode gameMode = GameMode.SURVIVAL;
	private final PlayerInventoryImpl inventory = new PlayerInventoryImpl(this);
	private final InventoryImpl crafting = new InventoryImpl(this, 5, "Crafting");
	private ViewImpl openView;
	private ItemStack cursor;
	private final List<String> messages = Collections.synchronizedList(new ArrayList<>());
	private final List<String> unprinted = Collections.synchronizedList(new ArrayList<>());
	private final List<String> pluginMessages = Collections.synchronizedList(new ArrayList<>());
	private volatile String lastTitle, lastSubtitle, lastActionBar, header, footer, kickMessage;
	private Scoreboard scoreboard;
	private final Set<UUID> hidden = new HashSet<>();
	private final Map<String, Integer> stats = new HashMap<>();
	private boolean sneaking, flying, allowFlight;
	int teleports;
	private int level;
	private String displayName;
	private final Spigot spigot = new Spigot() {
		@Override public void sendMessage(BaseComponent... c) { receive(BaseComponent.toPlainText(c)); }
		@Override public void sendMessage(ChatMessageType pos, BaseComponent... c) {
			if (pos == ChatMessageType.ACTION_BAR) actionBar(BaseComponent.toPlainText(c));
			else receive(BaseComponent.toPlainText(c));
		}
	};

	public StandinPlayer(StandinServer server, String name, UUID uuid, Location loc, InetSocketAddress address) {
		super(server, EntityType.PLAYER, uuid, loc);
		this.name = name;
		this.address = address;
		this.scoreboard = server.getScoreboardManager().getMainScoreboard();
	}

	// ---- what the player was shown ----

	/** A chat line (or several, split at line breaks), stored without colour codes and printed. */
	public void receive(String text) {
		if (text == null) return;
		for (String line : text.split("\n", -1)) {
			String s = Util.strip(line);
			messages.add(s);
			shown(s);
		}
	}

	private void shown(String s) {
		unprinted.add(s);
		System.out.println("[" + name + "] " + s);
	}

	void actionBar(String text) {
		lastActionBar = Util.strip(text);
		unprinted.add("action bar: " + lastActionBar);
		System.out.println("[" + name + "] action bar: " + lastActionBar);
	}

	public List<String> getMessages() { synchronized (messages) { return new ArrayList<>(messages); } }
	public void clearMessages() { messages.clear(); }
	public String getLastTitle() { return lastTitle; }
	public String getLastSubtitle() { return lastSubtitle; }
	public String getLastActionBar() { return lastActionBar; }
	public String getKickMessage() { return kickMessage; }
	public List<String> getPluginMessages() { synchronized (pluginMessages) { return new ArrayList<>(pluginMessages); } }
	List<String> takeUnprinted() { synchronized (unprinted) { List<String> l = new ArrayList<>(unprinted); unprinted.clear(); return l; } }

	/** The sidebar as shown: objective in the SIDEBAR slot, highest score first, team prefix/suffix applied. */
	public List<String> getSidebarLines() {
		List<String> r = new ArrayList<>();
		Objective o = scoreboard.getObjective(DisplaySlot.SIDEBAR);
		if (o == null) return r;
		List<Score> scores = ((ScoreboardImpl) scoreboard).scores(o);
		scores.sort((a, b) -> b.getScore() != a.getScore() ? Integer.compare(b.getScore(), a.getScore()) : a.getEntry().compareTo(b.getEntry()));
		for (Score s : scores) {
			Team t = scoreboard.getEntryTeam(s.getEntry());
			String line = t == null ? s.getEntry() : t.getPrefix() + s.getEntry() + t.getSuffix();
			r.add(Util.strip(line));
		}
		return r;
	}

	public String getSidebarTitle() {
		Objective o = scoreboard.getObjective(DisplaySlot.SIDEBAR);
		return o == null ? null : Util.strip(o.getDisplayName());
	}

	// ---- CommandSender / OfflinePlayer ----

	@Override public void sendMessage(String m) { receive(m); }
	@Override public String getName() { return name; }
	@Override public boolean hasPermission(String node) { return server.hasPermission(this, node); }
	@Override public boolean isOp() { return op; }
	@Override public void setOp(boolean v) { op = v; }
	@Override public boolean isOnline() { return online; }
	private boolean playedBefore;
	@Override public boolean hasPlayedBefore() { return playedBefore; }
	void setPlayedBefore(boolean b) { playedBefore = b; }
	void setOnline(boolean v) { online = v; }
	@Override public Player getPlayer() { return online ? this : null; }
	@Override public InetSocketAddress getAddress() { return address; }
	@Override public int getPing() { return 0; }

	// ---- display ----

	@Override public String getDisplayName() { return displayName == null ? name : displayName; }
	@Override public void setDisplayName(String n) { displayName = n; }
	@Override public String getPlayerListHeader() { return header; }
	@Override public String getPlayerListFooter() { return footer; }
	@Override public void setPlayerListHeader(String h) {
		if (!Objects.equals(h, header)) { header = h; unprinted.add("tab header: " + Util.strip(h)); }
	}
	@Override public void setPlayerListFooter(String f) {
		if (!Objects.equals(f, footer)) { footer = f; unprinted.add("tab footer: " + Util.strip(f)); }
	}

	@Override public void sendTitle(String title, String subtitle, int in, int stay, int out) {
		lastTitle = title == null ? "" : Util.strip(title);
		lastSubtitle = subtitle == null ? "" : Util.strip(subtitle);
		shown("title: " + lastTitle + (lastSubtitle.isEmpty() ? "" : " / subtitle: " + lastSubtitle));
	}

	@Override public void sendPluginMessage(Plugin source, String channel, byte[] message) {
		if (!server.getMessenger().isOutgoingChannelRegistered(source, channel)) {
			System.out.println("[Server] " + source.getName() + " sent a plugin message on unregistered channel " + channel + "; dropped");
			return;
		}
		String s = channel + Util.decodeUtf(message);
		pluginMessages.add(s);
		unprinted.add("plugin message: " + s);
		System.out.println("[" + name + "] plugin message: " + s);
	}

	@Override public void kickPlayer(String message) {
		kickMessage = message == null ? "" : Util.strip(message);
		shown("kicked: " + kickMessage);
		server.quit(this, true);
	}

	@Override public boolean performCommand(String command) { return server.dispatchCommand(this, command); }
	@Override public Spigot spigot() { return spigot; }

	// ---- state ----

	@Override public boolean teleport(Location loc) {
		if (!isValid() || loc == null || loc.getWorld() == null) return false;
		World from = getWorld();
		teleports++;
		setLocation(loc);
		if (from != loc.getWorld()) server.getPluginManager().callEvent(new PlayerChangedWorldEvent(this, from));
		return true;
	}

	@Override public boolean isSneaking() { return sneaking; }
	@Override public void setSneaking(boolean s) { sneaking = s; }
	@Override public boolean isFlying() { return flying; }
	@Override public void setFlying(boolean f) {
		if (f && !allowFlight) throw new IllegalArgumentException(getName() + " may not fly; setAllowFlight(true) first");
		flying = f;
	}
	@Override public boolean getAllowFlight() { return allowFlight; }
	@Override public void setAllowFlight(boolean f) { allowFlight = f; if (!f) flying = false; }
	@Override public int getLevel() { return level; }
	@Override public GameMode getGameMode() { return gameMode; }
	@Override public void setGameMode(GameMode m) {
		gameMode = m;
		if (m == GameMode.CREATIVE || m == GameMode.SPECTATOR) allowFlight = true;
		else { allowFlight = false; flying = false; }
	}
	@Override public Scoreboard getScoreboard() { return scoreboard; }
	@Override public void setScoreboard(Scoreboard s) { scoreboard = s; }
	@Override public void hidePlayer(Plugin p, Player other) { hidden.add(other.getUniqueId()); }
	@Override public void showPlayer(Plugin p, Player other) { hidden.remove(other.getUniqueId()); }
	@Override public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }
	@Override public void hideEntity(Plugin p, Entity e) { hidden.add(e.getUniqueId()); }
	@Override public boolean canSee(Entity e) { return !hidden.contains(e.getUniqueId()); }

	private static String statKey(Statistic s, Material m) { return m == null ? s.name() : s.name() + ":" + m.name(); }
	@Override public int getStatistic(Statistic s) { return stats.getOrDefault(statKey(s, null), 0); }
	@Override public int getStatistic(Statistic s, Material m) { return stats.getOrDefault(statKey(s, m), 0); }
	@Override public void incrementStatistic(Statistic s) { stats.merge(statKey(s, null), 1, Integer::sum); }
	public void incrementStatistic(Statistic s, Material m) { stats.merge(statKey(s, m), 1, Integer::sum); }
	@Override public void setStatistic(Statistic s, int v) { stats.put(statKey(s, null), v); }

	// ---- inventories ----

	@Override public PlayerInventory getInventory() { return inventory; }
	@Override public ItemStack getItemOnCursor() { return cursor == null ? new ItemStack(Material.AIR) : cursor; }
	@Override public void setItemOnCursor(ItemStack i) { cursor = i == null || i.getType() == Material.AIR ? null : i.clone(); }
	public boolean hasOpenInventory() { return openView != null; }

	@Override public InventoryView getOpenInventory() {
		return openView != null ? openView : new ViewImpl(this, crafting, "Crafting");
	}

	@Override public InventoryView openInventory(Inventory inv) {
		if (openView != null) closeInventory();
		InventoryImpl top = (InventoryImpl) inv;
		openView = new ViewImpl(this, top, top.getTitle());
		top.viewers.add(this);
		shown("opened inventory \"" + Util.strip(top.getTitle()) + "\"");
		return openView;
	}

	@Override public void closeInventory() {
		ViewImpl v = openView;
		if (v == null) return;
		openView = null;
		((InventoryImpl) v.getTopInventory()).viewers.remove(this);
		if (cursor != null) { inventory.addItem(cursor); cursor = null; }
		shown("closed inventory \"" + Util.strip(v.getTitle()) + "\"");
		server.getPluginManager().callEvent(new org.bukkit.event.inventory.InventoryCloseEvent(v));
	}

	private final Map<String, Material> sentBlocks = new HashMap<>();

	/** Fake block changes are not shown anywhere, only remembered per position. */
	@Override public void sendBlockChange(Location l, org.bukkit.block.data.BlockData data) {
		sentBlocks.put(l.getBlockX() + "," + l.getBlockY() + "," + l.getBlockZ(), data.getMaterial());
	}

	/** Material of the last fake block change sent to this player for that block, null if none. */
	public Material getSentBlock(int x, int y, int z) { return sentBlocks.get(x + "," + y + "," + z); }

	@Override public double getEyeHeight() { return sneaking ? 1.27 : 1.62; }
	@Override protected String defaultName() { return name; }
	@Override public String toString() { return "StandinPlayer{" + name + "}"; }
}

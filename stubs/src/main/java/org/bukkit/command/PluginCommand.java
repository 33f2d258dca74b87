// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.command;

import java.util.*;
import org.bukkit.plugin.Plugin;

/** A command declared in plugin.yml, run by its executor. */
public final class PluginCommand extends Command {
	private final Plugin owner;
	private CommandExecutor executor;
	private TabCompleter completer;

	public PluginCommand(String name, Plugin owner) {
		super(name);
		this.owner = owner;
	}

	public Plugin getPlugin() { return owner; }
	public void setExecutor(CommandExecutor e) { executor = e; }
	public void setTabCompleter(TabCompleter c) { completer = c; }

	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		if (getPermission() != null && !sender.hasPermission(getPermission())) {
			sender.sendMessage(getPermissionMessage() != null ? getPermissionMessage()
					: "§cYou lack the permission for /" + getName() + ".");
			return true;
		}
		// Bukkit's default executor is the owning plugin; here an unset executor makes this false.
		boolean ok = executor != null && executor.onCommand(sender, this, label, args);
		if (!ok && !getUsage().isEmpty()) {
			for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
		}
		return ok;
	}

	public List<String> tabComplete(CommandSender sender, String label, String[] args) {
		if (completer != null) {
			List<String> r = completer.onTabComplete(sender, this, label, args);
			if (r != null) return r;
		} else if (executor instanceof TabCompleter tc) {
			List<String> r = tc.onTabComplete(sender, this, label, args);
			if (r != null) return r;
		}
		// default: names of online players matching the last word
		List<String> names = new ArrayList<>();
		String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
		for (org.bukkit.entity.Player p : org.bukkit.Bukkit.getOnlinePlayers())
			if (p.getName().toLowerCase(Locale.ROOT).startsWith(last)) names.add(p.getName());
		return names;
	}
}

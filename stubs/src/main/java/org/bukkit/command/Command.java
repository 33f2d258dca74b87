// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.command;

import java.util.*;

public abstract class Command {
	private final String name;
	private String usage = "";
	private String permission;
	private String permissionMessage;
	private List<String> aliases = new ArrayList<>();

	protected Command(String name) { this.name = name; }

	public String getName() { return name; }
	public String getUsage() { return usage; }
	public Command setUsage(String u) { usage = u == null ? "" : u; return this; }
	public String getPermission() { return permission; }
	public void setPermission(String p) { permission = p; }
	public String getPermissionMessage() { return permissionMessage; }
	public Command setPermissionMessage(String m) { permissionMessage = m; return this; }
	public List<String> getAliases() { return aliases; }
	public Command setAliases(List<String> a) { aliases = new ArrayList<>(a); return this; }

	public abstract boolean execute(CommandSender sender, String label, String[] args);
}

// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.command;

public interface CommandSender {
	void sendMessage(String message);
	String getName();
	boolean hasPermission(String permission);
	boolean isOp();
	void setOp(boolean op);
}

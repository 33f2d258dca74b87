// Part of the AlnoVo stand-in host (stubs/).
package standin;

import org.bukkit.command.ConsoleCommandSender;

/** The console: all permissions, prints what it is sent. */
public class ConsoleSender implements ConsoleCommandSender {
	@Override public void sendMessage(String m) {
		if (m == null) return;
		for (String line : m.split("\n", -1)) System.out.println("[Console] " + Util.strip(line));
	}
	@Override public String getName() { return "CONSOLE"; }
	@Override public boolean hasPermission(String p) { return true; }
	@Override public boolean isOp() { return true; }
	@Override public void setOp(boolean op) { throw new UnsupportedOperationException("the console is always op"); }
}

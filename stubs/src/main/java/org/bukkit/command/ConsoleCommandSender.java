// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}

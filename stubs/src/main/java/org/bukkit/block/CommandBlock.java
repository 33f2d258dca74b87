// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.block;

public interface CommandBlock extends BlockState {
	String getCommand();
	void setCommand(String command);
}

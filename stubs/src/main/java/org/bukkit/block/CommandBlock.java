// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.block;

public interface CommandBlock extends BlockState {
	void setCommand(String command);
}

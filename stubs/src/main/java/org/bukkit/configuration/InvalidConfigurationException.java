// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	public InvalidConfigurationException(String msg, Throwable cause) { super(msg, cause); }
	public InvalidConfigurationException(String msg) { super(msg); }
}

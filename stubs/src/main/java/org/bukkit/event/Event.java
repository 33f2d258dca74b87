// Part of the AlnoVo stand-in host (stubs/).
package org.bukkit.event;

/** Something that happened; handlers receive it by priority. */
public abstract class Event {
	private final boolean async;
	private String name;

	protected Event() { this(false); }
	protected Event(boolean isAsync) { async = isAsync; }

	public String getEventName() { return name == null ? getClass().getSimpleName() : name; }

	public enum Result { DENY, DEFAULT, ALLOW }
}

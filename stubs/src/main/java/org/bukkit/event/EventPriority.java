// Stand-in for the Bukkit server API, not the real one: handlers of a lower priority run first.
package org.bukkit.event;

public enum EventPriority {
	/**
	 * Fewer priorities than Bukkit.
	 */
	LOWEST, NORMAL
}

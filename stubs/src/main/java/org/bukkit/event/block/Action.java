// Stand-in for the Bukkit server API, not the real one: how a player used a block.
package org.bukkit.event.block;

public enum Action {
	/**
	 * Bukkit has more actions.
	 */
	LEFT_CLICK_BLOCK
}

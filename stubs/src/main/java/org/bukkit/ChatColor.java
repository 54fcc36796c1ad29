// Stand-in for the Bukkit server API, not the real one: the chat formatting codes that the plugin uses.
package org.bukkit;

public enum ChatColor {
	DARK_BLUE('1'), RED('c'), YELLOW('e'), BOLD('l');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "§" + code;
	}
}

// Stand-in for the Bukkit server API, not the real one: the materials that the plugin names.
package org.bukkit;

public enum Material {
	WRITTEN_BOOK, WALL_SIGN
}

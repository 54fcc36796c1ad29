// Stand-in for the Bukkit server API, not the real one: the text of a sign.
package org.bukkit.block;

public class Sign {

	private final String[] lines;

	public Sign(String... lines) {
		this.lines = lines;
	}

	/**
	 * Gives "" past the given lines; Bukkit throws outside 0 to 3.
	 */
	public String getLine(int index) {
		return index < lines.length ? lines[index] : "";
	}
}

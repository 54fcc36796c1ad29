// Stand-in for the Bukkit server API, not the real one: an item; the only items here are books.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.BookMeta;

public class ItemStack {

	private final Material type;
	private BookMeta meta = new BookMeta();

	/**
	 * The amount is ignored.
	 */
	public ItemStack(Material type, int amount) {
		this.type = type;
	}

	public Material getType() {
		return type;
	}

	/**
	 * Not a copy, unlike Bukkit.
	 */
	public BookMeta getItemMeta() {
		return meta;
	}

	public boolean setItemMeta(BookMeta meta) {
		this.meta = meta;
		return true;
	}
}

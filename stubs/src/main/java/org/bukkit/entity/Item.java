// Stand-in for the Bukkit server API, not the real one: an item that lies on the ground.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class Item {

	private final ItemStack stack;
	private boolean dead;

	public Item(ItemStack stack) {
		this.stack = stack;
	}

	public ItemStack getItemStack() {
		return stack;
	}

	public void remove() {
		// Only marks the item dead.
		dead = true;
	}

	public boolean isDead() {
		return dead;
	}
}

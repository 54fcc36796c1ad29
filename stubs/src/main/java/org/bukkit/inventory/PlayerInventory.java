// Stand-in for the Bukkit server API, not the real one: a player's 36 slots and the one in his hand.
package org.bukkit.inventory;

public class PlayerInventory {

	private final ItemStack[] slots = new ItemStack[36];
	private int held;

	public ItemStack getItem(int slot) {
		return slots[slot];
	}

	public void setItem(int slot, ItemStack item) {
		slots[slot] = item;
	}

	public ItemStack[] getContents() {
		return slots.clone();
	}

	/** The first free slot, or -1 when all are taken. */
	public int firstEmpty() {
		for (int i = 0; i < slots.length; i++) {
			if (slots[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/** Puts the item in the first free slot; in a full inventory it is lost. */
	public void addItem(ItemStack item) {
		int slot = firstEmpty();
		if (slot >= 0) {
			slots[slot] = item;
		}
	}

	public ItemStack getItemInMainHand() {
		// Null for an empty hand; Bukkit gives an air stack.
		return slots[held];
	}

	public int getHeldItemSlot() {
		return held;
	}

	public void setHeldItemSlot(int slot) {
		held = slot;
	}
}

// Stand-in for the Bukkit server API, not the real one: the title, author, lore and pages of a
// written book.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

public class BookMeta {

	private String title;
	private String author;
	private List<String> lore = new ArrayList<>();
	private final List<String> pages = new ArrayList<>();

	public boolean hasTitle() {
		return title != null && !title.isEmpty();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean hasAuthor() {
		return author != null && !author.isEmpty();
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public boolean hasLore() {
		return !lore.isEmpty();
	}

	public List<String> getLore() {
		return new ArrayList<>(lore);
	}

	public void setLore(List<String> lore) {
		this.lore = new ArrayList<>(lore);
	}

	public boolean hasPages() {
		return !pages.isEmpty();
	}

	public List<String> getPages() {
		return new ArrayList<>(pages);
	}

	/**
	 * Takes one page per call, where Bukkit's addPage takes any number of pages as varargs.
	 */
	public void addPage(String page) {
		pages.add(page);
	}
}

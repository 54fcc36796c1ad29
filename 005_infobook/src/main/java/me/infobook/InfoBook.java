/*
 * Stores written books in the plugin config under a book name and gives copies to players by
 * command or when they join. onCommand sends each subcommand to its handler: save turns the held
 * book into config entries, and createDefaultBook rebuilds an item from those entries for
 * insertBook to place in an inventory. Books in the "onlogin" list are given on join once per
 * player, tracked by an empty marker file per book and player UUID in the data folder, unless the
 * book is listed in "dontsave". The drop listener removes, or refuses to drop, any written book
 * whose title matches an "onlogin" book.
 */
package me.infobook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The same instance is the command executor and the event listener; onEnable registers it for
 * both.
 */
public class InfoBook extends JavaPlugin implements Listener, CommandExecutor {

	@Override
	public void onEnable() {
		// The bundled config is copied only when no config file exists yet, so an edited config is
		// kept; the parent folders are made first because FileOutputStream does not create them.
		File config = new File(this.getDataFolder(), "config.yml");
		if (!config.exists()) {
			config.getParentFile().mkdirs();
			copy(getResource("config.yml"), config);
		}
		getCommand("infobook").setExecutor(this);
		getServer().getPluginManager().registerEvents(this, this);

		// The check is on when the key is absent, and every result other than UPDATE_AVAILABLE is
		// logged as no updates found.
		if (getConfig().getBoolean("version-check", true)) {
			getLogger().info("Checking for updates");
			Updater plugin = new Updater(this, 62274, getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
			Updater.UpdateResult result = plugin.getResult();
			if (result == Updater.UpdateResult.UPDATE_AVAILABLE) {
				getLogger().info("#####################################");
				getLogger().info("A new version of " + getName() + " was found !");
				getLogger().info("Please UPDATE !");
				getLogger().info("#####################################");
			} else {
				getLogger().info("No updates found");
			}
		}

		getLogger().info("Plugin enabled.");
	}

	@Override
	public void onDisable() {
		getLogger().info("Plugin disabled.");
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String labels, String[] args) {
		// Arguments past the third are ignored, and missing ones stay null for the handlers to
		// report as errors.
		String par1 = null, par2 = null, par3 = null;

		if (args.length >= 1)
			par1 = args[0];
		if (args.length >= 2)
			par2 = args[1];
		if (args.length >= 3)
			par3 = args[2];
		if (par1 == null) {
			showUsage(sender);
		} else if (par1.equalsIgnoreCase("reload"))
			return commandReload(sender);
		else if (par1.equalsIgnoreCase("give"))
			return commandGive(sender, par2, par3);
		else if (par1.equalsIgnoreCase("get"))
			return commandGet(sender, par2);
		else if (par1.equalsIgnoreCase("save"))
			return commandSave(sender, par2);
		else if (par1.equalsIgnoreCase("delete"))
			return commandDelete(sender, par2);
		else
			showUsage(sender);
		// Returning false after the usage text also makes Bukkit print the command usage from
		// plugin.yml.
		return false;
	}

	private boolean commandDelete(CommandSender sender, String bookname) {
		if (!sender.hasPermission("infobook.delete"))
			return showError(sender, "You don't have permission to use that command.");
		if (bookname == null)
			return showError(sender, "You need to provide book name.");

		// Setting the path to null drops the whole book section, including pages and slot; it
		// reports success even for an unknown name, and the players' marker files stay on disk.
		getConfig().set(bookname, null);
		saveConfig();
		sender.sendMessage("Book '" + bookname + "' removed");
		return true;
	}

	private boolean commandSave(CommandSender sender, String bookname) {
		if (!sender.hasPermission("infobook.save"))
			return showError(sender, "You don't have permission to use that command.");
		if (bookname == null)
			return showError(sender, "You need to provide book name.");
		if (!(sender instanceof Player))
			return showError(sender, "You cannot run that command from console.");

		Player p = (Player) sender;
		ItemStack item = p.getInventory().getItemInHand();
		// Only the item in the main hand is read.
		if (item == null || item.getType() != Material.WRITTEN_BOOK)
			return showError(sender, "You need to have written book in hand.");

		// A missing author or title is stored as the placeholder "Author" or "Title", so the saved
		// book can always be rebuilt with both.
		BookMeta bm = (BookMeta) item.getItemMeta();
		if (bm.hasAuthor()) {
			getConfig().set(bookname + ".author", bm.getAuthor());
		} else {
			getConfig().set(bookname + ".author", "Author");
		}
		if (bm.hasTitle()) {
			getConfig().set(bookname + ".title", bm.getTitle());
		} else {
			getConfig().set(bookname + ".title", "Title");
		}
		if (bm.hasLore()) {
			getConfig().set(bookname + ".description", bm.getLore());
		}
		if (bm.hasPages()) {
			List<String> pages = new ArrayList<String>();
			for (String s : bm.getPages()) {
				// Newlines become "&x" and section signs become "&", so each page is kept as one
				// line with & colour codes; for example "§lHi\nall" is stored as "&lHi&xall".
				s = s.replaceAll("\n", "&x");
				s = s.replaceAll("\u00a7", "&");
				pages.add(s);
			}
			getConfig().set(bookname + ".pages", pages);
		} else {
			getConfig().set(bookname + ".pages", Arrays.asList("First", "Second"));
		}

		// Reloading after the save keeps the in-memory config the same as the file just written.
		saveConfig();
		reloadConfig();

		p.sendMessage("Book '" + bookname + "' saved.");
		return true;
	}

	private boolean commandGet(CommandSender sender, String bookname) {
		if (!sender.hasPermission("infobook.get"))
			return showError(sender, "You don't have permission to use that command.");
		if (bookname == null)
			return showError(sender, "You need to provide book name.");
		if (!(sender instanceof Player))
			return showError(sender, "You cannot run that command from console.");

		Player p = (Player) sender;

		if (getConfig().get(bookname) != null) {
			// With per-book-permissions on, which is off by default, the player also needs
			// infobook.book.<name>, for example infobook.book.rules.
			if (getConfig().getBoolean("per-book-permissions", false) && !p.hasPermission("infobook.book." + bookname)) {
				return showError(sender, "You don't have permission to get that book.");
			} else {
				ItemStack i = createDefaultBook(bookname);

				if (i != null) {
					// A missing slot key yields -1, which insertBook treats as "any free slot".
					insertBook(i, p, getConfig().getInt(bookname + ".slot", -1));

					p.sendMessage("You got book '" + bookname + "'.");
					return true;
				} else
					return showError(sender, "Invalid book name '" + bookname + "'.");
			}
		} else
			return showError(sender, "Invalid book name '" + bookname + "'.");
	}

	private boolean commandGive(CommandSender sender, String dest, String bookname) {
		if (!sender.hasPermission("infobook.give"))
			return showError(sender, "You don't have permission to use that command.");
		if (dest == null)
			return showError(sender, "You need to provide player name.");
		if (bookname == null)
			return showError(sender, "You need to provide book name.");

		// Only online players can be found; if none matches, the lookup is null and the error
		// below is shown.
		Player player = Bukkit.getPlayer(dest);
		if (player != null) {
			if (getConfig().get(bookname) != null) {
				ItemStack i = createDefaultBook(bookname);

				if (i != null) {
					insertBook(i, player, getConfig().getInt(bookname + ".slot", -1));

					sender.sendMessage(player.getDisplayName() + " got book '" + bookname + "' from you.");
					// Players are named by display name and the console by its sender name.
					player.sendMessage((sender instanceof Player ? ((Player) sender).getDisplayName() : sender.getName()) + " give you book.");
					return true;
				} else
					return showError(sender, "Invalid book name '" + bookname + "'.");
			} else
				return showError(sender, "Invalid book name '" + bookname + "'.");
		} else
			return showError(sender, "Invalid playername or player not online.");
	}

	private boolean commandReload(CommandSender sender) {
		if (!sender.hasPermission("infobook.reload"))
			return showError(sender, "You don't have permission to use that command.");

		reloadConfig();
		sender.sendMessage("Configuration reloaded");
		return true;
	}

	public void showUsage(CommandSender sender) {
		sender.sendMessage(ChatColor.YELLOW + getName() + " v" + getDescription().getVersion());
		sender.sendMessage(ChatColor.AQUA + "Usage:");
		sender.sendMessage(ChatColor.YELLOW + "/infobook get <book>" + ChatColor.WHITE + " - get specific book.");
		sender.sendMessage(ChatColor.YELLOW + "/infobook save <book>" + ChatColor.WHITE + " - store book in hand to config.");
		sender.sendMessage(ChatColor.YELLOW + "/infobook give <player> <book>" + ChatColor.WHITE + " - give book.");
		sender.sendMessage(ChatColor.YELLOW + "/infobook reload" + ChatColor.WHITE + " - reload configuration file.");
		sender.sendMessage(ChatColor.YELLOW + "/infobook delete <book>" + ChatColor.WHITE + " - delete book from configuration.");
	}

	/**
	 * Always returns false, so a handler can report the error and its own failure with a single
	 * return statement; colour is added only for players.
	 */
	public boolean showError(CommandSender sender, String reason) {
		if (sender != null) {
			if (sender instanceof Player)
				sender.sendMessage(ChatColor.RED + reason);
			else
				sender.sendMessage(reason);
		}
		return false;
	}

	/**
	 * LOWEST priority runs this before other listeners, so they see the cancelled drop.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onItemDrop(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		Item i = e.getItemDrop();
		List<String> l = getConfig().getStringList("onlogin");

		// With destroy-on-drop, the drop goes ahead and the item entity is removed; without it,
		// the drop is cancelled so the book stays in the inventory. Titles are compared without
		// regard to case against each "onlogin" book rebuilt from config, so a player's own book
		// titled "server rules" matches a configured "Server Rules".
		if (getConfig().getBoolean("destroy-on-drop", false)) {
			ItemStack ii = i.getItemStack();
			if (ii != null && ii.getType() == Material.WRITTEN_BOOK) {
				BookMeta bm = (BookMeta) ii.getItemMeta();
				if (bm.getTitle() != null && !bm.getTitle().isEmpty())
					for (String pp : l) {
						String title = ((BookMeta) createDefaultBook(pp).getItemMeta()).getTitle();
						if (title != null && title.equalsIgnoreCase(bm.getTitle())) {
							p.sendMessage(ChatColor.RED + "Book removed");
							i.remove();
							return;
						}
					}
			}
		} else {
			if (l != null && !l.isEmpty() && p != null && i != null) {
				ItemStack ii = i.getItemStack();
				if (ii != null && ii.getType() == Material.WRITTEN_BOOK) {
					BookMeta bm = (BookMeta) ii.getItemMeta();
					if (bm.getTitle() != null && !bm.getTitle().isEmpty())
						for (String pp : l) {
							String title = ((BookMeta) createDefaultBook(pp).getItemMeta()).getTitle();
							if (title != null && title.equalsIgnoreCase(bm.getTitle())) {
								p.sendMessage(ChatColor.RED + "You cannot drop that book!");
								e.setCancelled(true);
								return;
							}
						}
				}
			}
		}
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerJoin(PlayerJoinEvent event) {
		Player player = event.getPlayer();
		if (player != null && player.isOnline()) {
			// The UUID without dashes names the marker file, so it is kept across name changes.
			String name = player.getUniqueId().toString().replace("-", "");

			if (name != null) {
				List<String> l = getConfig().getStringList("onlogin");
				if (l != null && !l.isEmpty()) {
					for (String s : l) {
						if (getConfig().getBoolean("per-book-permissions", false) && !player.hasPermission("infobook.book." + s)) {
							// Only this book is skipped; the later books in "onlogin" are still
							// checked for the player.
							continue;
						} else {
							// The marker path is <dataFolder>/<book>/<uuid>; an existing file
							// means the book was already given.
							File given = new File(getDataFolder(), s + "/" + name);
							if (given != null && !given.exists()) {
								// A listed name with no config section is skipped, and because it
								// gets no marker, it is checked again on every join.
								if (getConfig().get(s) != null) {
									ItemStack i = createDefaultBook(s);

									if (i != null) {
										insertBook(i, player, getConfig().getInt(s + ".slot", -1));

										boolean store = true;
										// The match against "dontsave" ignores case; those books
										// get no marker and are given again on every join.
										List<String> ll = getConfig().getStringList("dontsave");
										if (ll != null && !ll.isEmpty())
											for (String bn : ll) {
												if (bn.equalsIgnoreCase(s))
													store = false;
											}

										if (store)
											try {
												// A failure is only logged; the book has already
												// been given, so it is given again on the next join.
												given.getParentFile().mkdirs();
												given.createNewFile();
											} catch (IOException e) {
												getLogger().warning("Error: " + e + " " + given.toString());
											}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void insertBook(ItemStack item, Player p, int pos) {
		// Only slots above 0 can be targeted, and an occupied slot falls back to addItem; for
		// example, if slot 8 holds a sword, the book goes to the first free slot.
		if (pos > 0) {
			ItemStack slot_item = p.getInventory().getItem(pos);
			if (slot_item == null) {
				p.getInventory().setItem(pos, item);
			} else {
				p.getInventory().addItem(item);
			}
		} else {
			p.getInventory().addItem(item);
		}
		// This sends the changed inventory to the client.
		p.updateInventory();
	}

	/**
	 * Builds a fresh one-item written book from the config section; absent author or title become
	 * empty strings, absent lists become empty lists, and the method never returns null.
	 */
	private ItemStack createDefaultBook(String bookname) {
		ItemStack i = new ItemStack(Material.WRITTEN_BOOK, 1);

		BookMeta bm = (BookMeta) i.getItemMeta();

		String a = getConfig().getString(bookname + ".author", "");
		String t = getConfig().getString(bookname + ".title", "");
		List<String> l = getConfig().getStringList(bookname + ".description");
		List<String> nl = new ArrayList<String>();

		for (String s : l) {
			// & codes from the config are turned back into section-sign colour codes for lore,
			// author and title.
			nl.add(s.replaceAll("&", "\u00a7"));
		}

		bm.setAuthor(a.replaceAll("&", "\u00a7"));
		bm.setTitle(t.replaceAll("&", "\u00a7"));
		bm.setLore(nl);

		for (String page : getConfig().getStringList(bookname + ".pages")) {
			// "&x" must become a newline before "&" is replaced, or "&x" would turn into "§x" and
			// the line break would be lost.
			page = page.replaceAll("&x", "\n");
			page = page.replaceAll("&", "\u00a7");
			bm.addPage(page);
		}

		i.setItemMeta(bm);

		return i;
	}

	private void copy(InputStream in, File file) {
		// Both streams are closed by try-with-resources whatever happens; any error, including a
		// null resource stream, is printed and not rethrown, so onEnable goes on.
		try (in; OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[1024];
			int len;
			// The loop copies in chunks of up to 1024 bytes until read returns -1 at end of
			// stream.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

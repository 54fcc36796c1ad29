/*
 * A Bukkit plugin that keeps written books as plain text in its config under "books.<name>" and
 * gives players copies of them. The save command turns a held book into config strings, and
 * createDefaultBook turns them back into an item, filling in the reader's name. Commands go
 * through onCommand to one method per sub-command. Event handlers remove or block drops of
 * configured books, give the "onlogin" books on join (a marker file per book and player stops a
 * second gift), and run get when a marked wall sign is left-clicked. Every message text comes from
 * a language file cached in a static field and read through getLoc.
 */
package me.infobook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class InfoBook extends JavaPlugin implements Listener, CommandExecutor {

	/**
	 * Cached message file, shared by all instances because it is static. It is set by
	 * loadMessages, or lazily by getMessages if still null, and read by getLoc.
	 */
	private static FileConfiguration customConfig = null;
	/**
	 * The language file behind customConfig: with "language" set to "en" it is messages_en.yml in
	 * the data folder.
	 */
	private static File customConfigFile = null;

	@Override
	public void onEnable() {

		final File configFile = new File(this.getDataFolder(), "config.yml");

		// The bundled config.yml is copied only when none exists, so an edited config is never
		// overwritten. mkdirs comes first because FileOutputStream does not create the data folder
		// on a first run.
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			copy(this.getResource("config.yml"), configFile);
		}

		this.getCommand("infobook").setExecutor(this);
		this.getCommand("infobook").setTabCompleter(new Completer(this));
		this.getServer().getPluginManager().registerEvents(this, this);

		// This runs before any other getLoc call in this method. customConfig is reloaded at the
		// end of loadMessages even when saving failed, so this message can still be looked up.
		if (!loadMessages()) {
			this.getLogger().info(getLoc("error-loc-file"));
		}

		// The check runs when "version-check" is true or absent, since it defaults to true.
		if (getConfig().getBoolean("version-check", true)) {

			getLogger().info(getLoc("info-update-check"));

			final Updater updater = new Updater(this, 62274, this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
			final Updater.UpdateResult result = updater.getResult();

			if (result == Updater.UpdateResult.UPDATE_AVAILABLE) {
				getLogger().info("#####################################");
				// replaceAll takes a regex, and the plugin name is used as the replacement text.
				getLogger().info(getLoc("info-update-found").replaceAll("%name%", this.getName() ));
				getLogger().info(getLoc("info-update-please"));
				getLogger().info("#####################################");
			} else {
				getLogger().info(getLoc("info-update-notfound"));
			}

		}

		getLogger().info(getLoc("info-enabled"));

	}

	@Override
	public void onDisable() {
		getLogger().info(getLoc("info-disabled"));
	}

	@Override
	public boolean onCommand(final CommandSender sender, final Command command, final String label, final String[] split) {

		String param1 = null;
		String param2 = null;
		String param3 = null;
		String param4 = null;

		// Missing arguments stay null, and each sub-command treats null as "not given". Arguments
		// past the fourth are ignored. For "give Steve rules q", param2 is "Steve", param3 is
		// "rules" and param4 is "q".
		if (split.length >= 1) {
			param1 = split[0];
		}

		if (split.length >= 2) {
			param2 = split[1];
		}

		if (split.length >= 3) {
			param3 = split[2];
		}

		if (split.length >= 4) {
			param4 = split[3];
		}

		// Sub-commands match without case. A false return, including every showError result, makes
		// Bukkit also print the usage text from plugin.yml.
		if (param1 == null) {
			showUsage(sender);
		} else if (param1.equalsIgnoreCase("reload")) {
			return commandReload(sender);
		} else if (param1.equalsIgnoreCase("list")) {
			return commandList(sender);
		} else if (param1.equalsIgnoreCase("give")) {
			return commandGive(sender, param2, param3, param4);
		} else if (param1.equalsIgnoreCase("get")) {
			return commandGet(sender, param2);
		} else if (param1.equalsIgnoreCase("save")) {
			return commandSave(sender, param2);
		} else if (param1.equalsIgnoreCase("delete")) {
			return commandDelete(sender, param2);
		} else {
			showUsage(sender);
		}

		return false;

	}

	private boolean commandDelete(final CommandSender sender, final String bookName) {

		if (!sender.hasPermission("infobook.delete")) {
			return showError(sender, getLoc("error-no-perm"));
		}
		if (bookName == null) {
			return showError(sender, getLoc("error-no-name"));
		}

		// delete from config
		getConfig().set("books." + bookName, null);

		// write config
		saveConfig();

		showMessage(sender, getLoc("info-book-deleted").replace("%name%", bookName));

		return true;
	}

	private boolean commandSave(final CommandSender sender, final String bookName) {

		if (!sender.hasPermission("infobook.save")) {
			return showError(sender, getLoc("error-no-perm"));
		}
		if (bookName == null) {
			return showError(sender, getLoc("error-no-name"));
		}
		if (!(sender instanceof Player)) {
			return showError(sender, getLoc("error-no-console"));
		}

		final Player player = (Player) sender;

		// get the book held in the main hand
		final ItemStack stack = player.getInventory().getItemInMainHand();
		// Only a WRITTEN_BOOK in the main hand is accepted. Any other item, or an empty hand, ends
		// in error-no-book.
		if ((stack != null) && (stack.getType() == Material.WRITTEN_BOOK)) {

			// save book to config
			final BookMeta meta = (BookMeta) stack.getItemMeta();
			// A book with no author or no title is stored with the localized default text instead.
			if (meta.hasAuthor()) {
				getConfig().set("books." + bookName + ".author", meta.getAuthor());
			} else {
				getConfig().set("books." + bookName + ".author", getLoc("info-author"));
			}

			if (meta.hasTitle()) {
				getConfig().set("books." + bookName + ".title", meta.getTitle());
			} else {
				getConfig().set("books." + bookName + ".title", getLoc("info-title"));
			}
			if (meta.hasLore()) {
				getConfig().set("books." + bookName + ".description", meta.getLore());
			}
			if (meta.hasPages()) {

				final List<String> pages = new ArrayList<String>();
				for (String page : meta.getPages()) {
					// Pages are stored as plain text. A newline becomes "&x" and each "§" becomes
					// "&", and createDefaultBook reverses this. For example "Hi\n§lBold" is saved
					// as "Hi&x&lBold".
					page = page.replaceAll("\n", "&x");
					page = page.replaceAll("§", "&");
					pages.add(page);
				}

				getConfig().set("books." + bookName + ".pages", pages);
			} else {
				// A book with no pages is saved with two placeholder pages, so the book can still
				// be built.
				getConfig().set("books." + bookName + ".pages", Arrays.asList("First", "Second"));
			}

			// write config
			saveConfig();
			// Re-reads config.yml from disk, so the in-memory config matches the file that was
			// just written.
			reloadConfig();

			showMessage(player, getLoc("info-book-saved").replace("%name%", bookName));

			return true;
		}

		return showError(sender, getLoc("error-no-book"));

	}

	private boolean commandGet(final CommandSender sender, final String bookName) {

		if (!sender.hasPermission("infobook.get")) {
			return showError(sender, getLoc("error-no-perm"));
		}
		if (bookName == null) {
			return showError(sender, getLoc("error-no-name"));
		}
		if (!(sender instanceof Player)) {
			return showError(sender, getLoc("error-no-console"));
		}

		final Player player = (Player) sender;

		// This also catches an empty name, which a sign with a blank second line passes in.
		if ((bookName == null) || bookName.isEmpty()) {
			return showError(sender, getLoc("error-no-name"));
		}

		// check if req book in config
		if (getConfig().get("books." + bookName) == null) {
			return showError(sender, getLoc("error-book-invalid").replace("%name%", bookName));
		}

		// check per-book permission for requested book
		if (getConfig().getBoolean("per-book-permissions", false)) {
			if (!player.hasPermission("infobook.book." + bookName)) {
				return showError(sender, getLoc("error-no-perm-book"));
			}
		}

		final ItemStack book = createDefaultBook(bookName, player);
		if (book != null) {

			boolean have = false;

			// Looks for any written book in the inventory whose title equals, without case, the
			// title built for this player. Because titles are built per player, a title using
			// %name% only matches that player's own copy.
			for (final ItemStack item : player.getInventory().getContents()) {
				if ((item != null) && (item.getType() == Material.WRITTEN_BOOK)) {
					final BookMeta bm = (BookMeta) item.getItemMeta();
					// Compared with the title of the book just built, with its colour codes and names.
					if ((bm.getTitle() != null) && bm.getTitle().equalsIgnoreCase(((BookMeta) book.getItemMeta()).getTitle())) {
						have = true;
					}
				}
			}

			if (have) {
				// The false from showError is dropped here; the method still returns true.
				showError(player, getLoc("info-book-already"));
			} else {

				// The default slot of -1 means the book is simply added wherever it fits.
				insertBook(book, player, getConfig().getInt("books." + bookName + ".slot", -1));

				showMessage(player, getLoc("info-book-get").replace("%name%", bookName));

			}

			return true;

		}

		return showError(sender, getLoc("error-book-invalid").replace("%name%", bookName));

	}

	/**
	 * Any fourth argument, whatever its value, makes the give quiet: the recipient gets no
	 * message. Give does not apply the per-book permission or already-held checks that get uses.
	 */
	private boolean commandGive(final CommandSender sender, final String playerName, final String bookName, final String quiet) {

		if (!sender.hasPermission("infobook.give")) {
			return showError(sender, getLoc("error-no-perm"));
		}
		if (playerName == null) {
			return showError(sender, getLoc("error-no-player-name"));
		}
		if (bookName == null) {
			return showError(sender, getLoc("error-no-name"));
		}

		// check if player exists
		final Player player = Bukkit.getPlayer(playerName);

		if (player != null) {

			if (getConfig().get("books." + bookName) != null) {

				final ItemStack book = createDefaultBook(bookName, player);
				if (book != null) {

					insertBook(book, player, getConfig().getInt("books." + bookName + ".slot", -1));

					String gotbook = getLoc("info-book-give");
					gotbook = gotbook.replaceAll("%player%", player.getDisplayName());
					gotbook = gotbook.replace("%name%", bookName);

					String giveyou = getLoc("info-book-give-you");
					// The console has no display name, so its plain sender name is used.
					giveyou = giveyou.replaceAll("%player%", (sender instanceof Player) ? ((Player) sender).getDisplayName() : sender.getName());
					giveyou = giveyou.replace("%name%", bookName);

					showMessage(sender, gotbook);
					if (quiet == null) {
						showMessage(player, giveyou);
					}

					return true;

				}

				return showError(sender, getLoc("error-book-invalid").replace("%name%", bookName));

			}

			return showError(sender, getLoc("error-book-invalid").replace("%name%", bookName));

		}

		return showError(sender, getLoc("error-player-invalid"));

	}

	private boolean commandReload(final CommandSender sender) {

		if (!sender.hasPermission("infobook.reload")) {
			return showError(sender, getLoc("error-no-perm"));
		}

		this.reloadConfig();
		showMessage(sender, getLoc("info-reloaded"));

		return true;

	}

	private boolean commandList(final CommandSender sender) {

		if (!sender.hasPermission("infobook.list")) {
			return showError(sender, getLoc("error-no-perm"));
		}

		// Book names come from the direct keys of "books", joined with ", ". If there is no
		// "books" section, an error is shown.
		final ConfigurationSection cs = getConfig().getConfigurationSection("books");
		if (cs != null) {
			final Set<String> books = cs.getKeys(false);
			showMessage(sender, getLoc("info-book-list") + StringUtils.join(books.toArray(), ", "));
			return true;
		}

		return showError(sender, getLoc("error-config-section"));

	}

	// The sub-commands that onCommand handles, each allowed by "infobook.<name>".
	public List<String> getCommandList() {
		return Arrays.asList("reload", "list", "give", "get", "save", "delete");
	}

	// The names of the books under "books".
	public Set<String> getBooks() {
		final ConfigurationSection cs = getConfig().getConfigurationSection("books");
		// Returns an empty set rather than null when there is no "books" section, so callers can
		// always loop over it.
		return (cs != null) ? cs.getKeys(false) : new HashSet<String>();
	}

	public void showUsage(final CommandSender sender) {
		showMessage(sender, ChatColor.YELLOW + getName() + " v" + this.getDescription().getVersion());
		showMessage(sender, getLoc("info-usage"));
		showMessage(sender, getLoc("info-command-list"));
		showMessage(sender, getLoc("info-command-get"));
		showMessage(sender, getLoc("info-command-save"));
		showMessage(sender, getLoc("info-command-give"));
		showMessage(sender, getLoc("info-command-delete"));
		showMessage(sender, getLoc("info-command-reload"));
	}

	/**
	 * Always returns false, so callers can write "return showError(...)" to fail a command.
	 * showMessage returns true for the same reason.
	 */
	public boolean showError(final CommandSender sender, final String text) {

		if (sender != null) {
			sender.sendMessage(ChatColor.RED + text);
		}

		return false;

	}

	public boolean showMessage(final CommandSender sender, final String text) {

		if (sender != null) {
			// Every normal message is prefixed with the localized "info-color" text.
			sender.sendMessage(getLoc("info-color") + text);
		}

		return true;

	}

	/**
	 * LOWEST priority runs this before other handlers, so they see the cancelled drop.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onItemDrop(final PlayerDropItemEvent e) {

		final Player player = e.getPlayer();
		final Item item = e.getItemDrop();

		final Set<String> books = getBooks();
		final List<String> protectedBooks = getConfig().getStringList("protected");

		// When destroy-on-drop is on, the "protected" list is not checked. A dropped book matching
		// any configured book's title is removed from the world instead, so it is lost rather than
		// kept.
		if (getConfig().getBoolean("destroy-on-drop", false)) {

			final ItemStack stack = item.getItemStack();
			if ((stack != null) && (stack.getType() == Material.WRITTEN_BOOK)) {
				final BookMeta bm = (BookMeta) stack.getItemMeta();
				if ((bm.getTitle() != null) && !bm.getTitle().isEmpty()) {

					for (final String bookName : books) {

						// Each drop builds one full book per configured name for the dropping
						// player, so titles with %name% or %nick% match that player's copies.
						final String title = ((BookMeta) createDefaultBook(bookName, player).getItemMeta()).getTitle();
						if ((title != null) && title.equalsIgnoreCase(bm.getTitle())) {
							showError(player, getLoc("info-book-removed"));
							item.remove();
							return;
						}

					}

				}

			}

		} else if ((protectedBooks != null) && !protectedBooks.isEmpty() && (player != null) && (item != null)) {

			final ItemStack stack = item.getItemStack();
			if ((stack != null) && (stack.getType() == Material.WRITTEN_BOOK)) {
				final BookMeta bm = (BookMeta) stack.getItemMeta();
				if ((bm.getTitle() != null) && !bm.getTitle().isEmpty()) {

					// Only book names listed under "protected" are checked, and each is matched by
					// the title that its book is built with, without case.
					for (final String bookName : protectedBooks) {

						final String title = ((BookMeta) createDefaultBook(bookName, player).getItemMeta()).getTitle();
						if ((title != null) && title.equalsIgnoreCase(bm.getTitle())) {
							showError(player, getLoc("error-cannot-drop"));
							e.setCancelled(true);
							return;
						}

					}

				}

			}

		}

	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerJoin(final PlayerJoinEvent event) {

		final Player player = event.getPlayer();
		if (player != null) {

			if (player.isOnline()) {

				// The UUID without dashes names the marker file <data folder>/<book>/<uuid>. If
				// that file exists, the book is not given again.
				final String uuid = player.getUniqueId().toString().replace("-", "");
				if (uuid != null) {

					final List<String> onlogin = getConfig().getStringList("onlogin");
					if ((onlogin != null) && !onlogin.isEmpty()) {

						for (final String bookName : onlogin) {

							// check per-book permission for requested book
							if (getConfig().getBoolean("per-book-permissions", false)) {
								if (!player.hasPermission("infobook.book." + bookName)) {
									continue;
								}
							}

							final File given = new File(getDataFolder(), bookName + "/" + uuid);
							if ((given != null) && !given.exists()) {

								// skip books missing from config
								if (getConfig().get("books." + bookName) == null) {
									continue;
								}

								final ItemStack book = createDefaultBook(bookName, player);
								if (book != null) {

									insertBook(book, player, getConfig().getInt("books." + bookName + ".slot", -1));

									boolean store = true;
									// Books named in "dontsave" (matched without case) get no
									// marker file, so they are given again on every join.
									final List<String> dontsave = getConfig().getStringList("dontsave");
									if ((dontsave != null) && !dontsave.isEmpty()) {
										for (final String bn : dontsave) {
											if (bn.equalsIgnoreCase(bookName)) {
												store = false;
											}
										}
									}

									if (store) {
										try {
											// The parent folder is created first because
											// createNewFile does not create folders. If it fails,
											// the error is logged and no marker is written, so the
											// book is given again next time.
											given.getParentFile().mkdirs();
											given.createNewFile();
										}
										catch (final IOException e) {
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

	@EventHandler
	public void onPlayerInteract(final PlayerInteractEvent event) {

		final Block block = event.getClickedBlock();
		final Player player = event.getPlayer();
		final Action action = event.getAction();

		if ((action != null) && (block != null) && (player != null)) {

			// check if clicked block is Sign
			if ((action == Action.LEFT_CLICK_BLOCK) && (block.getType() == Material.WALL_SIGN)) {

				// get sign information
				final Sign sign = (Sign) block.getState();
				if (sign.getLine(0).equalsIgnoreCase(ChatColor.BOLD + "" + ChatColor.DARK_BLUE + "[INFOBOOK]")) {

					final String bookName = sign.getLine(1);

					// The player acts as the sender, so all of get's checks apply, including
					// permissions, the already-held check and the sign's name being a known book.
					commandGet(player, bookName);

				}

			}

		}

	}

	private void insertBook(final ItemStack book, final Player player, final int slot) {
		// Only slots above 0 are used, so 0 acts like "no slot". If the chosen slot is occupied,
		// the book is added to any free place instead.
		if (slot > 0) {
			final ItemStack item = player.getInventory().getItem(slot);
			if (item == null) {
				player.getInventory().setItem(slot, book);
			} else {
				player.getInventory().addItem(book);
			}
		} else {
			player.getInventory().addItem(book);
		}
		// Pushes the inventory change to the client.
		player.updateInventory();
	}

	/**
	 * A name missing from the config still builds a book, with an empty author, title, lore and
	 * pages. With a null owner, "Player" fills both placeholders.
	 */
	private ItemStack createDefaultBook(final String bookname, final Player owner) {

		final ItemStack book = new ItemStack(Material.WRITTEN_BOOK, 1);
		final BookMeta bm = (BookMeta) book.getItemMeta();

		/*
		 * Set Author
		 */
		String author = getConfig().getString("books." + bookname + ".author", "");
		author = author.replaceAll("%name%", (owner != null) ? owner.getName() : "Player");
		author = author.replaceAll("%nick%", (owner != null) ? owner.getDisplayName() : "Player");

		/*
		 * Set Title
		 */
		String title = getConfig().getString("books." + bookname + ".title", "");
		title = title.replaceAll("%name%", (owner != null) ? owner.getName() : "Player");
		title = title.replaceAll("%nick%", (owner != null) ? owner.getDisplayName() : "Player");

		/*
		 * Set Lore/Description
		 */
		final List<String> description = getConfig().getStringList("books." + bookname + ".description");

		final List<String> lore = new ArrayList<String>();
		for (String line : description) {
			// Lore and pages convert "&" before the placeholders are filled, so an "&" in a
			// player's name stays as it is. Author and title convert after, so an "&" in a name
			// there becomes "§".
			line = line.replaceAll("&", "§");
			line = line.replaceAll("%name%", (owner != null) ? owner.getName() : "Player");
			line = line.replaceAll("%nick%", (owner != null) ? owner.getDisplayName() : "Player");
			lore.add(line);
		}

		bm.setAuthor(author.replaceAll("&", "§"));
		bm.setTitle(title.replaceAll("&", "§"));
		bm.setLore(lore);

		for (String page : getConfig().getStringList("books." + bookname + ".pages")) {
			// "&x" must become a newline before "&" becomes "§"; in the other order it would turn
			// into "§x". For player Steve, "Hi %name%&x&aBye" becomes "Hi Steve\n§aBye".
			page = page.replaceAll("&x", "\n");
			page = page.replaceAll("&", "§");
			page = page.replaceAll("%name%", (owner != null) ? owner.getName() : "Player");
			page = page.replaceAll("%nick%", (owner != null) ? owner.getDisplayName() : "Player");
			bm.addPage(page);
		}

		book.setItemMeta(bm);

		return book;

	}

	/*
	 * Copy stream contents into file
	 */
	private void copy(final InputStream in, final File file) {

		// Both streams are closed when the block ends. Any exception is only printed, so the
		// caller carries on without knowing the copy failed.
		try (in; final OutputStream out = new FileOutputStream(file)) {

			final byte[] buf = new byte[1024];
			int len;

			// read returns -1 at end of stream, which ends the loop; each pass writes only the len
			// bytes that were read.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
	}

	public String getLoc(final String string) {
		// A missing key shows as "NOLOC_<key>". "&n" is turned into a newline before "&" becomes
		// "§", for the same ordering reason as the book pages.
		String msg = getMessages().getString(string, "NOLOC_" + string);
		msg = msg.replaceAll("&n", "\n");
		msg = msg.replaceAll("&", "§");
		return msg;
	}

	public FileConfiguration getMessages() {
		// The file is loaded only while the cache is empty. A changed "language" setting takes
		// effect only after loadMessages runs; the reload command re-reads only config.yml.
		if (customConfig == null) {
			customConfigFile = new File(this.getDataFolder(), "messages_" + getConfig().getString("language", "en") + ".yml");
			customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
		}
		return customConfig;
	}

	public boolean loadMessages() {

		boolean msgLoaded = true;
		final String langFile = "messages_" + getConfig().getString("language", "en") + ".yml";

		final File messagesFile = new File(this.getDataFolder(), langFile);
		// On first use of a language, its file is created from the bundled messages_def.yml. For
		// example, "de" creates messages_de.yml with the default texts.
		if (!messagesFile.exists()) {
			messagesFile.getParentFile().mkdirs();
			copy(this.getResource("messages_def.yml"), messagesFile);
		}

		customConfigFile = new File(this.getDataFolder(), langFile);
		final YamlConfiguration messages = YamlConfiguration.loadConfiguration(customConfigFile);
		final InputStream defConfigStream = this.getResource("messages_def.yml");
		if (defConfigStream != null) {
			messages.setDefaults(YamlConfiguration.loadConfiguration(defConfigStream));
		}

		try {
			// With the bundled file set as defaults, copyDefaults plus save writes any missing
			// keys into the user's file and keeps the values already there.
			messages.options().copyDefaults(true);
			messages.save(customConfigFile);
		}
		catch (final IOException ex) {
			this.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
			msgLoaded = false;
		}

		// Re-reads the file from disk so the cache matches what was saved. This runs even after a
		// failed save.
		customConfig = YamlConfiguration.loadConfiguration(customConfigFile);

		return msgLoaded;

	}

}

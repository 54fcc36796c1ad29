/*
 * Runs a Bukkit plugin that stores written books in the plugin config and hands them out again.
 * Commands copy the book in a player's hand into config sections or build a fresh book from a
 * section, and a join listener gives configured books once per player. A drop listener destroys or
 * protects books whose title matches a configured book. All player text is looked up through
 * getLoc in a language YAML file, which is cached in static fields shared by every caller.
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
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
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

public class InfoBook extends JavaPlugin implements Listener, CommandExecutor {

	/**
	 * Cached language messages, filled by loadMessages or lazily by getMessages; static, so every
	 * caller sees the same copy while the class is loaded.
	 */
	private static FileConfiguration customConfig = null;
	private static File customConfigFile = null;

	public void onEnable() {
		// Create the config file if needed
		File configFile = new File(this.getDataFolder(), "config.yml");
		// The default config is copied from the jar only on first run, before anything reads
		// getConfig, so later edits are kept.
		if (!configFile.exists()) {
			configFile.getParentFile().mkdirs();
			copy(getResource("config.yml"), configFile);
		}

		// Register everything
		this.getCommand("infobook").setExecutor(this);
		// This class is its own command executor and event listener.
		getServer().getPluginManager().registerEvents(this, this);

		// Load messages
		if (!loadMessages()) {
			getLogger().info(getLoc("error-loc-file"));
		}
		
		if (getConfig().getBoolean("version-check",true)) {
			getLogger().info(getLoc("info-update-check"));
			// Uses NO_DOWNLOAD, so here the update check only feeds the log messages below.
			Updater updater = new Updater(this, 62274, this.getFile(), Updater.UpdateType.NO_DOWNLOAD, false);
			Updater.UpdateResult result = updater.getResult();

			if ( result == Updater.UpdateResult.UPDATE_AVAILABLE ) {
				getLogger().info("#####################################");
				getLogger().info(getLoc("info-update-found").replaceAll("%name%", this.getName()));
				getLogger().info(getLoc("info-update-please"));
				getLogger().info("#####################################");
			} else {
				getLogger().info(getLoc("info-update-notfound"));
			}
		}

		// Done !
		getLogger().info(getLoc("info-enabled"));
	}

	public void onDisable() {
		getLogger().info(getLoc("info-disabled"));
	}

	// Entrance point for commands
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] split) {
		String subCommand = null;
		String arg1 = null;
		String arg2 = null;
		String arg3 = null;
		// Missing arguments stay null, and each subcommand treats null as "not given"; for example
		// "/infobook give bob" leaves arg2 null and gets the no-name error.
		if (split.length >= 1) subCommand = split[0];
		if (split.length >= 2) arg1 = split[1];
		if (split.length >= 3) arg2 = split[2];
		if (split.length >= 4) arg3 = split[3];

		// Commands: /infobook give bob myBook
		// Commands: /infobook get myBook
		// Commands: /infobook save myBook
		// Commands: /infobook delete myBook
		// Commands: /infobook reload
		// No argument -> show usage
		if (subCommand == null) {
			showUsage(sender);
		}
		// Reload command
		else if (subCommand.equalsIgnoreCase("reload")) {
			// Subcommands return their own result; showError returns false, and a false return
			// makes Bukkit also print the command's usage text.
			return commandReload(sender);
		}
		// Give command
		else if (subCommand.equalsIgnoreCase("give")) {
			return commandGive(sender,arg1,arg2,arg3);
		}
		// Get command
		else if (subCommand.equalsIgnoreCase("get")) {
			return commandGet(sender,arg1);
		}
		// Save command
		else if (subCommand.equalsIgnoreCase("save")) {
			return commandSave(sender,arg1);
		}
		// Delete command
		else if (subCommand.equalsIgnoreCase("delete")) {
			return commandDelete(sender,arg1);
		} else {
			showUsage(sender);
		}

		// Reached only after showUsage.
		return false;
	}
	
   private boolean commandDelete(CommandSender sender, String bookName) {
		if (!sender.hasPermission("infobook.delete")) {
			return showError(sender, getLoc("error-no-perm"));
		}
		if (bookName == null) {
			return showError(sender, getLoc("error-no-name"));
		}
		// Setting the top-level key to null removes the whole book section, including author,
		// title, pages and slot.
		this.getConfig().set(bookName, null);
		saveConfig();
		showMessage(sender, getLoc("info-book-deleted").replace("%name%",bookName));
		return true;
	}
	private boolean commandSave(CommandSender sender, String bookName) {
		if (!sender.hasPermission("infobook.save")) {
			return showError(sender, getLoc("error-no-perm"));
		}
		if (bookName == null) {
			return showError(sender, getLoc("error-no-name"));
		}
		if (!(sender instanceof Player)) {
			return showError(sender, getLoc("error-no-console"));
		}
		Player player = (Player) sender;
		// Only the main-hand stack is read; anything but a written book gives the no-book error.
		ItemStack book = player.getInventory().getItemInHand();
		if (book != null && book.getType() == Material.WRITTEN_BOOK) {
			BookMeta bi = (BookMeta) book.getItemMeta();
			if (bi.hasAuthor()) {
				this.getConfig().set(bookName+".author", bi.getAuthor());
			} else {
				// Missing author or title falls back to localized text so the saved section always
				// has both keys.
				this.getConfig().set(bookName+".author", getLoc("info-author"));
			}
			if (bi.hasTitle()) {
				this.getConfig().set(bookName+".title", bi.getTitle());
			} else {
				this.getConfig().set(bookName+".title", getLoc("info-title"));
			}
			if (bi.hasLore()) {
				this.getConfig().set(bookName+".description", bi.getLore());
			}
			if (bi.hasPages()) {
				List<String> pages = new ArrayList<String>();
				for (String s : bi.getPages()) {
					// Pages are encoded for YAML: newlines become "&x" and section signs become
					// "&". For example "Hi\n§lBold" is stored as "Hi&x&lBold", and
					// createDefaultBook reverses it.
					s=s.replaceAll("\n", "&x");
					s=s.replaceAll("§", "&");
					pages.add(s);
				}
				this.getConfig().set(bookName+".pages", pages);
			} else {
				// A book without pages is saved with two placeholder pages.
				this.getConfig().set(bookName+".pages", Arrays.asList("First","Second"));
			}
			
			saveConfig();
			// Reloading right after saving makes getConfig reflect exactly what was written to
			// disk.
			reloadConfig();
			showMessage(player, getLoc("info-book-saved").replace("%name%", bookName));
			return true;
		} else {
			return showError(sender, getLoc("error-no-book"));
		}
	}
	private boolean commandGet(CommandSender sender, String bookName) {
		if (!sender.hasPermission("infobook.get")) {
			return showError(sender, getLoc("error-no-perm"));
		}
		if (bookName == null) {
			return showError(sender, getLoc("error-no-name"));
		}
		if (!(sender instanceof Player)) {
			return showError(sender, getLoc("error-no-console"));
		}
		Player player = (Player) sender;
		// Get a book
		if (this.getConfig().get(bookName) != null) {
			// With per-book permissions on, each book needs its own node, e.g. book "rules" needs
			// infobook.book.rules.
			if (getConfig().getBoolean("per-book-permissions",false)) {
				if (!player.hasPermission("infobook.book."+bookName)) {
					return showError(sender, getLoc("error-no-perm-book"));
				}
			}
			ItemStack bi = createDefaultBook(bookName);
			if (bi != null) {
				// An unset slot yields -1, which insertBook treats as "add anywhere".
				insertBook(bi, player, getConfig().getInt(bookName+".slot",-1));
				showMessage(player, getLoc("info-book-get").replace("%name%", bookName));
				return true;
			} else {
				return showError(sender, getLoc("error-book-invalid").replace("%name%", bookName));
			}
		} else {
			return showError(sender, getLoc("error-book-invalid").replace("%name%", bookName));
		}
	}
	// The give command
	private boolean commandGive(CommandSender sender, String playerName, String bookName, String quiet) {
		if (!sender.hasPermission("infobook.give")) {
			return showError(sender, getLoc("error-no-perm"));
		}
		// Check player name
		if (playerName == null) {
			return showError(sender, getLoc("error-no-player-name"));
		}
		if (bookName == null) {
			return showError(sender, getLoc("error-no-name"));
		}
		// Get the player
		Player player = Bukkit.getPlayer(playerName);
		if (player != null) {
			// Get a book
			if (this.getConfig().get(bookName) != null) {
				ItemStack bi = createDefaultBook(bookName);
				if (bi != null) {
					insertBook(bi, player, this.getConfig().getInt(bookName+".slot",-1));
					String m1 = getLoc("info-book-give");
					m1 = m1.replaceAll("%player%", player.getDisplayName());
					m1 = m1.replace("%name%",bookName);
					String m2 = getLoc("info-book-give-you");
					// The console has no display name, so its plain sender name is used.
					m2 = m2.replaceAll("%player%",sender instanceof Player ? ((Player)sender).getDisplayName() : sender.getName());
					m2 = m2.replace("%name%",bookName);
					showMessage(sender, m1);
					if (quiet==null) {
						showMessage(player, m2);
					}
					return true;
				} else {
					return showError(sender, getLoc("error-book-invalid").replace("%name%", bookName));
				}
			} else {
				return showError(sender, getLoc("error-book-invalid").replace("%name%", bookName));
			}
		} else {
			return showError(sender, getLoc("error-player-invalid"));
		}
	}
	// The reload command
	private boolean commandReload(CommandSender sender) {
		// Check permission
		if (!sender.hasPermission("infobook.reload")) {
			return showError(sender, getLoc("error-no-perm"));
		}
		// Reload
		reloadConfig();
		showMessage(sender, getLoc("info-reloaded"));
		return true;
	}
	// Show a usage page
	public void showUsage(CommandSender sender)
	{
		showMessage(sender, ChatColor.YELLOW+getName()+" v"+getDescription().getVersion());
		showMessage(sender, getLoc("info-usage"));
		showMessage(sender,  getLoc("info-command-get"));
		showMessage(sender,  getLoc("info-command-save"));
		showMessage(sender,  getLoc("info-command-give"));
		showMessage(sender,  getLoc("info-command-delete"));
		showMessage(sender,  getLoc("info-command-reload"));
	}

	// Show an error
	public boolean showError(CommandSender sender, String text)
	{
		if (sender != null) {
			sender.sendMessage(ChatColor.RED+text);
		}
		return false;
	}

	// Send a message
	public boolean showMessage(CommandSender sender, String text)
	{
		if (sender != null) {
			// The info-color prefix is itself a localized string, so its formatting codes come
			// from the message file.
			sender.sendMessage(getLoc("info-color")+text);
		}
		return true;
	}

	@EventHandler(priority = EventPriority.LOWEST)
	public void onItemDrop(PlayerDropItemEvent e) {
		Player player = e.getPlayer();
		Item i = e.getItemDrop();
		// Both lists hold config book names; their titles are built with createDefaultBook and
		// compared case-insensitively with the dropped book's title.
		List<String> l = this.getConfig().getStringList("booklist");
		List<String> p = this.getConfig().getStringList("protected");
		// Destroy mode takes precedence: when it is on, the protected list is never checked.
		if (this.getConfig().getBoolean("destroy-on-drop",false)) {
			ItemStack ii = i.getItemStack();
			if (ii != null && ii.getType() == Material.WRITTEN_BOOK) {
				BookMeta bm = (BookMeta) ii.getItemMeta();
				if (bm.getTitle() != null && !bm.getTitle().isEmpty()) {
					for (String pp : l) {
						String title = ((BookMeta) createDefaultBook(pp).getItemMeta()).getTitle();
						if (title != null && title.equalsIgnoreCase(bm.getTitle())) {
							showError(player, getLoc("info-book-removed"));
							// Removing the dropped entity deletes the book from the world; the
							// drop event itself is not cancelled.
							i.remove();
							return;
						}
					}
				}
			}
		} else if (p != null && !p.isEmpty() && player != null && i != null) {
			ItemStack ii = i.getItemStack();
			if (ii != null && ii.getType() == Material.WRITTEN_BOOK) {
				BookMeta bm = (BookMeta) ii.getItemMeta();
				if (bm.getTitle() != null && !bm.getTitle().isEmpty()) {
					for (String pp : p) {
						String title = ((BookMeta) createDefaultBook(pp).getItemMeta()).getTitle();
						if (title != null && title.equalsIgnoreCase(bm.getTitle())) {
							showError(player, getLoc("error-cannot-drop"));
							// Cancelling keeps the book in the player's inventory.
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
			// The UUID without dashes names a marker file under the plugin folder, one per book
			// and player.
			String uuid = player.getUniqueId().toString().replace("-", "");
			if (uuid != null) {
				
				List<String> onlogin = this.getConfig().getStringList("onlogin");
				if (onlogin != null && !onlogin.isEmpty()) {
					for (String bookName : onlogin) {
						
						// Check permission
						if (getConfig().getBoolean("per-book-permissions",false)) {
							// Without the per-book permission the book is skipped on this login
							// and no marker is written, so it can still be given on a later login.
							if (!player.hasPermission("infobook.book."+bookName)) {
								continue;
							}
						}
						
						// Can he get this book ?
						File given = new File(this.getDataFolder(), bookName+"/"+uuid);
						// A marker file means this player already received the book; books missing
						// from the config are skipped.
						if (given != null && !given.exists() && this.getConfig().get(bookName) != null) {
							ItemStack bi = createDefaultBook(bookName);
							if (bi != null) {
								insertBook(bi, player, this.getConfig().getInt(bookName+".slot",-1));
								// Should I store it or not ?
								boolean store = true;
								List<String> l = this.getConfig().getStringList("dontsave");
								if (l != null && !l.isEmpty()) {
									for (String b : l) {
										// Names in dontsave match case-insensitively; those books
										// get no marker and are given again on every login.
										if (b.equalsIgnoreCase(bookName)) {
											store = false;
										}
									}
								}
								if (store) {
									try {
										given.getParentFile().mkdirs();
										// The marker is empty; only its existence matters.
										given.createNewFile(); // So that next it wont be given ...
									} catch (IOException e) {
										this.getLogger().warning("Error: "+e+" "+given.toString());
									}
								}
							}
						}
					}
					return;
				}
			}
		}
	}
	private void insertBook(ItemStack bi, Player player, int slot) {
		// Slot 0 and negative values go through addItem. A positive slot is used only when it is
		// empty; otherwise the book goes to the first free space.
		if (slot > 0) {
			ItemStack i = player.getInventory().getItem(slot);
			if (i == null) {
				player.getInventory().setItem(slot, bi);
			} else {
				player.getInventory().addItem(bi);
			}
		} else {
			player.getInventory().addItem(bi);
		}
		// Pushes the changed inventory to the client.
		player.updateInventory();
	}
	/**
	 * Builds a one-item written book from the named config section; missing keys give an empty
	 * author, empty title, no lore and no pages rather than null.
	 */
	private ItemStack createDefaultBook(String bookname) {
		ItemStack i = new ItemStack(Material.WRITTEN_BOOK, 1);
		BookMeta bm = (BookMeta) i.getItemMeta();
		String author=this.getConfig().getString(bookname+".author","");
		String t=this.getConfig().getString(bookname+".title","");
		List<String> l = this.getConfig().getStringList(bookname+".description");
		List<String> nl = new ArrayList<String>();
		for (String line : l) {
			nl.add(line.replaceAll("&", "§"));
		}
		bm.setAuthor(author.replaceAll("&", "§"));
		bm.setTitle(t.replaceAll("&", "§"));
		bm.setLore(nl);
		for (String page : this.getConfig().getStringList(bookname+".pages")) {
			// "&x" must be restored before "&" is converted, or the newline code would become a
			// formatting code instead of a line break.
			page = page.replaceAll("&x", "\n");
			page = page.replaceAll("&", "§");
			bm.addPage(page);
		}
		i.setItemMeta(bm);
		return i;
	}

	private void copy(InputStream in, File file) {
		// Both streams are closed by try-with-resources; any error is only printed, so callers get
		// no sign of failure.
		try (in; OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[1024];
			int len;
			while((len=in.read(buf))>0){
				out.write(buf,0,len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Missing keys return "NOLOC_" plus the key. "&n" becomes a newline before every remaining "&"
	 * is turned into the formatting character, so "&nHi&c" yields a line break, "Hi" and a colour
	 * code.
	 */
	public String getLoc(String string) {
		String msg = this.getMessages().getString(string,"NOLOC_"+string);
		msg = msg.replaceAll("&n", "\n");
		msg = msg.replaceAll("&", String.valueOf((char) 167));
		return msg;
	}
	
	public FileConfiguration getMessages() {
		// Returns the loaded messages, loading them from file if needed
		if (customConfig == null) {
			// Only loads when the cache is empty, so a file chosen here stays in use until
			// loadMessages replaces the cache.
			customConfigFile = new File(this.getDataFolder(), "messages_"+this.getConfig().getString("lang","en")+".yml");
			customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
		}
		return customConfig;
    }

	/**
	 * Ensures the language file exists, fills in keys it lacks from the bundled defaults, saves it
	 * and caches the result. Returns false only if that save fails.
	 */
	public boolean loadMessages() {
		boolean msgLoaded = true;
		String langFile = "messages_"+getConfig().getString("language","en")+".yml";
            File defFile = new File(this.getDataFolder(),langFile);
    		if (!defFile.exists()) {
    			defFile.getParentFile().mkdirs();
    			// A new language file starts as a copy of the bundled default messages.
    			copy(getResource("messages_def.yml"), defFile);
    		}
            customConfigFile = new File(this.getDataFolder(), langFile);
        YamlConfiguration ccustomConfig = YamlConfiguration.loadConfiguration(customConfigFile);

        InputStream defConfigStream = this.getResource("messages_def.yml");
        if (defConfigStream != null) {
            ccustomConfig.setDefaults(YamlConfiguration.loadConfiguration(defConfigStream));
        }
        
        try {
        	// copyDefaults plus save writes any keys missing from the user's file, so new messages
        	// appear without overwriting edited ones.
        	ccustomConfig.options().copyDefaults(true);
        	ccustomConfig.save(customConfigFile);
        } catch (IOException ex) {
        	this.getLogger().log(Level.SEVERE, "Could not save config to " + customConfigFile, ex);
        	msgLoaded = false;
        }        
   
        // Re-reading from disk makes the cache match the saved file; if the save failed, this is
        // the file as it was before.
        customConfig = YamlConfiguration.loadConfiguration(customConfigFile);
		return msgLoaded;
		
    }

}

/*
 * Bukkit plugin that hands out written books defined in config.yml, where each top-level key names
 * a book with author, title, description and pages. The /infobook command routes to reload, get or
 * give handlers; each checks its permission, validates its arguments and builds the item through
 * createDefaultBook. On join, the books listed under onlogin are given once per player, remembered
 * by empty marker files under the data folder. onEnable must run first, since it installs the
 * default config, binds the command executor and registers the join listener.
 */
package me.infobook;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class InfoBook extends JavaPlugin implements Listener, CommandExecutor
{
	@Override
	public void onEnable()
	{
		// Copy default config.yml if not exist.
		File configFile = new File(getDataFolder(), "config.yml");
		// The default is copied only when the file is absent, so a server owner's edits survive
		// restarts. mkdirs creates the plugin data folder on first run, because FileOutputStream
		// does not create directories.
		if (!configFile.exists())
		{
			configFile.getParentFile().mkdirs();
			copy(getResource("config.yml"), configFile);
		}
		
		getCommand("infobook").setExecutor(this);
		getServer().getPluginManager().registerEvents(this, this);
		getLogger().info("Plugin enabled.");
	}
	
	@Override
	public void onDisable()
	{
		getLogger().info("Plugin disabled.");
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args)
	{
		// Missing positional arguments stay null, and each handler checks for null to say which
		// argument is absent; e.g. "/infobook give Steve" leaves command3 null, so commandGive
		// asks for the book name.
		String command1 = null;
		String command2 = null;
		String command3 = null;
		if (args.length >= 1)
		{
			command1 = args[0];
		}
		if (args.length >= 2)
		{
			command2 = args[1];
		}
		if (args.length >= 3)
		{
			command3 = args[2];
		}
		
		if (command1 == null)
		{
			showUsage(sender);
			// Returning false makes Bukkit also print the usage text from the plugin description
			// after these usage lines.
			return false;
		}
		
		if (command1.equalsIgnoreCase("reload"))
		{
			return commandReload(sender);
		}
		
		if (command1.equalsIgnoreCase("give"))
		{
			return commandGive(sender, command2, command3);
		}
		
		if (command1.equalsIgnoreCase("get"))
		{
			return commandGet(sender, command2);
		}
		
		showUsage(sender);
		return false;
	}
	
	private boolean commandGet(CommandSender sender, String command2)
	{
		if (!sender.hasPermission("infobook.get"))
		{
			return showError(sender, "You don't have permission to use that command.");
		}
		
		if (command2 == null)
		{
			return showError(sender, "You need to provide book name.");
		}
		
		if (!(sender instanceof Player))
		{
			return showError(sender, "You cannot run that command from console.");			
		}
		Player player = (Player) sender;
		
		// A book exists only if its name is a key in the config; e.g. "/infobook get rules" needs
		// a "rules" section.
		if (getConfig().get(command2) != null)
		{
			ItemStack item = createDefaultBook(command2);
			if (item != null)
			{
				player.getInventory().addItem(item);
				player.updateInventory();
				player.sendMessage("You got book '" + command2 + "'.");
			}
			else
			{
				return showError(sender, "Invalid book name '" + command2 + "'.");
			}
		}
		else
		{
			return showError(sender, "Invalid book name '" + command2 + "'.");
		}
		
		// A successful get returns true, like give and reload.
		return true;
	}
	
	/**
	 * Handles /infobook give <player> <book>.
	 */
	private boolean commandGive(CommandSender sender, String playerName, String book)
	{
		if (!sender.hasPermission("infobook.give"))
		{
			return showError(sender, "You don't have permission to use that command.");
		}
		
		if (playerName == null)
		{
			return showError(sender, "You need to provide player name.");
		}
		
		if (book == null)
		{
			return showError(sender, "You need to provide book name.");
		}
		
		// Bukkit.getPlayer matches only online players, so an offline name falls through to the
		// error branch.
		Player player = Bukkit.getPlayer(playerName);
		if (player != null)
		{
			if (getConfig().get(book) != null)
			{
				ItemStack item = createDefaultBook(book);
				if (item != null)
				{
					player.getInventory().addItem(item);
					player.updateInventory();
					sender.sendMessage(player.getDisplayName() + " got book '" + book + "' from you.");
					// Console senders have no display name, so their plain sender name is used.
					player.sendMessage((sender instanceof Player ? ((Player) sender).getDisplayName() : sender.getName()) + " give you book.");
				}
				else
				{
					return showError(sender, "Invalid book name '" + book + "'.");
				}
			}
			else
			{
				return showError(sender, "Invalid book name '" + book + "'.");
			}
			
			return true;
		}
		else
		{
			return showError(sender, "Invalid playername or player not online.");
		}
	}
	
	private boolean commandReload(CommandSender sender)
	{
		if (!sender.hasPermission("infobook.reload"))
		{
			return showError(sender, "You don't have permission to use that command.");
		}
		
		// Re-reads config.yml from disk, so later book lookups and the onlogin list see the new
		// contents.
		reloadConfig();
		sender.sendMessage("Configuration reloaded");
		return true;
	}
	
	public void showUsage(CommandSender sender)
	{
		sender.sendMessage(ChatColor.YELLOW + getName() + " v" + getDescription().getVersion());
		sender.sendMessage(ChatColor.AQUA + "Usage:");
		sender.sendMessage(ChatColor.YELLOW + "/infobook reload" + ChatColor.WHITE + " - reload configuration file.");
		sender.sendMessage(ChatColor.YELLOW + "/infobook get <book>" + ChatColor.WHITE + " - get book.");
		sender.sendMessage(ChatColor.YELLOW + "/infobook give <player> <book>" + ChatColor.WHITE + " - give book.");
	}
	
	/**
	 * Always returns false, so a handler can report failure and return in one statement; the red
	 * colour code is added only for players.
	 */
	public boolean showError(CommandSender sender, String message)
	{
		if (sender != null)
		{
			if (sender instanceof Player)
			{
				sender.sendMessage(ChatColor.RED + message);
			}
			else
			{
				sender.sendMessage(message);
			}
		}
		return false;
	}
	
	/**
	 * Give the configured login books to the player once.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onPlayerJoin(PlayerJoinEvent event)
	{
		Player player = event.getPlayer();
		if (player != null && player.isOnline())
		{
			// Names are lower-cased so marker files match regardless of name case; e.g. player
			// "Steve" and book "rules" map to dataFolder/rules/steve.
			String playerName = player.getName().toLowerCase();
			if (playerName != null)
			{
				List<String> list = getConfig().getStringList("onlogin");
				if (list == null || list.isEmpty())
				{
					return;
				}
				
				// For each book name in list.
				for (String bookname : list)
				{
					File playerFile = new File(getDataFolder(), bookname + "/" + playerName);
					// A book is given only while its marker is absent and its config section
					// exists. The marker is written afterwards, so each player receives each
					// listed book once.
					if (playerFile != null && !playerFile.exists() && getConfig().get(bookname) != null)
					{
						ItemStack item = createDefaultBook(bookname);
						if (item != null)
						{
							player.getInventory().addItem(item);
						}
						
						// Create player tag file.
						try
						{
							playerFile.getParentFile().mkdirs();
							// If creating the marker fails, the warning is logged and the book is
							// given again on the next join.
							playerFile.createNewFile();
						}
						catch (IOException ex)
						{
							getLogger().warning("Error: " + ex + " " + playerFile.toString());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Create ItemStack of written book.
	 */
	private ItemStack createDefaultBook(String bookname)
	{
		// Books are built fresh from the current config on every call, so after a reload the next
		// book handed out reflects the new settings.
		ItemStack item = new ItemStack(Material.WRITTEN_BOOK, 1);
		BookMeta meta = (BookMeta) item.getItemMeta();
		String author = getConfig().getString(bookname + ".author", "");
		String title = getConfig().getString(bookname + ".title", "");
		List<String> lore = getConfig().getStringList(bookname + ".description");
		meta.setAuthor(author);
		meta.setTitle(title);
		meta.setLore(lore);
		
		List<String> booklist = getConfig().getStringList(bookname + ".pages");
		for (String line : booklist)
		{
			// "&x" must be replaced before "&"; otherwise its ampersand would already have become
			// a colour marker and the line break would be lost. E.g. "Hi&xthere" becomes two
			// lines.
			line = line.replaceAll("&x", "\n");
			line = line.replaceAll("&", "§");
			meta.addPage(line);
		}
		
		item.setItemMeta(meta);
		
		return item;
	}
	
	/**
	 * Copy resource to file.
	 */
	private void copy(InputStream input, File file)
	{
		// Try-with-resources closes the resource stream along with the output. Data is copied in 1
		// KB chunks until read signals the end of the stream.
		try (input; OutputStream out = new FileOutputStream(file))
		{
			byte buf[] = new byte[1024];
			int len;
			
			while ((len = input.read(buf)) > 0)
			{
				out.write(buf, 0, len);
			}
		}
		catch (Exception e)
		{
			// Failures are only printed, so onEnable continues without a default config file.
			e.printStackTrace();
		}
	}
}

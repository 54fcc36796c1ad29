// Stand-in for the Bukkit server, not the real one: it loads a plugin from its jar (or classes
// folder), keeps the online players, runs commands and tab completion, and prints every message
// and log line.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.StringUtil;

public class Server {

	private final File root;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
	private final List<JavaPlugin> plugins = new ArrayList<>();

	/** A server whose plugins keep their data under root/plugins, printing to out. */
	public Server(File root, PrintStream out) {
		this.root = root;
		this.out = out;
		Bukkit.setServer(this);
	}

	public void print(String line) {
		out.println(line);
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	/** Reads plugin.yml, makes the main class and its commands, and enables it. */
	public JavaPlugin load(File file) throws IOException, ReflectiveOperationException {
		URLClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, getClass().getClassLoader());
		URL yml = loader.findResource("plugin.yml");
		if (yml == null) {
			throw new IOException(file + " holds no plugin.yml");
		}
		PluginDescriptionFile description;
		try (InputStream in = yml.openStream()) {
			description = new PluginDescriptionFile(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.init(this, description, new File(root, "plugins/" + description.getName()), file, loader);
		for (String name : description.getCommands()) {
			commands.put(name.toLowerCase(), new PluginCommand(name));
		}
		plugins.add(plugin);
		plugin.onEnable();
		return plugin;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	/** The online player of that name, whatever its case, or null. */
	public Player getPlayer(String name) {
		// An exact name, ignoring case; Bukkit's getPlayer also accepts a prefix of an online
		// name.
		Player player = players.get(name.toLowerCase());
		return player != null && player.isOnline() ? player : null;
	}

	/** A player comes online, keeping his inventory from an earlier join. */
	public Player join(String name, boolean op) {
		Player player = players.computeIfAbsent(name.toLowerCase(), key -> new Player(this, name));
		player.setOp(op);
		player.setOnline(true);
		print(player.getName() + " joined the game");
		pluginManager.callEvent(new PlayerJoinEvent(player));
		return player;
	}

	/**
	 * Runs a command line such as "infobook give Bob rules" (without the slash). Where the executor
	 * answers false, the sender gets the usage of the command: "/" and its name, as plugin.yml gives
	 * no usage.
	 */
	public void dispatch(CommandSender sender, String line) {
		String[] words = line.split(" ");
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null || command.getExecutor() == null) {
			sender.sendMessage("Unknown command. Type \"/help\" for help.");
			return;
		}
		if (!command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length))) {
			sender.sendMessage("/" + command.getName());
		}
	}

	/** What Tab offers for a command line; where the command offers null, the online players. */
	public List<String> tabComplete(CommandSender sender, String line) {
		String[] words = line.split(" ", -1);
		PluginCommand command = getPluginCommand(words[0]);
		if (command == null || words.length == 1) {
			return StringUtil.copyPartialMatches(words[0], commands.keySet(), new ArrayList<>());
		}
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		List<String> offers = null;
		// Only the completer set here is asked; Bukkit's PluginCommand also asks an executor that
		// is a TabCompleter before offering players.
		if (command.getTabCompleter() != null) {
			offers = command.getTabCompleter().onTabComplete(sender, command, words[0], args);
		}
		if (offers == null) {
			List<String> names = new ArrayList<>();
			for (Player player : players.values()) {
				if (player.isOnline()) {
					names.add(player.getName());
				}
			}
			offers = StringUtil.copyPartialMatches(args[args.length - 1], names, new ArrayList<>());
		}
		return offers;
	}

	public void stop() {
		for (JavaPlugin plugin : plugins) {
			plugin.onDisable();
		}
		plugins.clear();
	}
}

// Stand-in for the Bukkit server API, not the real one: a command declared in a plugin's plugin.yml.
package org.bukkit.command;

public class PluginCommand extends Command {

	/**
	 * Null until set, unlike Bukkit, where it starts as the owning plugin.
	 */
	private CommandExecutor executor;
	private TabCompleter completer;

	public PluginCommand(String name) {
		super(name);
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public CommandExecutor getExecutor() {
		return executor;
	}

	public void setTabCompleter(TabCompleter completer) {
		this.completer = completer;
	}

	public TabCompleter getTabCompleter() {
		return completer;
	}
}

// Stand-in for the Bukkit server API, not the real one: what a command offers on Tab.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {

	List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}

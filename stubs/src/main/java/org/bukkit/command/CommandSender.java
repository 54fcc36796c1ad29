// Stand-in for the Bukkit server API, not the real one: a player or the console.
package org.bukkit.command;

public interface CommandSender {

	String getName();

	boolean hasPermission(String name);

	void sendMessage(String message);
}

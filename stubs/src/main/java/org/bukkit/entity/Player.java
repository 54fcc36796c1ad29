// Stand-in for the Bukkit server API, not the real one: a player, his permissions and inventory.
// An op has every permission, others only what was granted.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

	private final Server server;
	private final String name;
	private final Set<String> permissions = new HashSet<>();
	private final PlayerInventory inventory = new PlayerInventory();
	private boolean op;
	private boolean online;

	public Player(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	/** As on a server in offline mode, the id follows from the name. */
	public UUID getUniqueId() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	public void grant(String permission) {
		permissions.add(permission);
	}

	@Override
	public boolean hasPermission(String permission) {
		// Ops pass every check here; in Bukkit, permissions defaulting to false stay denied to
		// ops.
		return op || permissions.contains(permission);
	}

	@Override
	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}

	public PlayerInventory getInventory() {
		return inventory;
	}

	/** There is no client to send the inventory to. */
	public void updateInventory() {
	}
}

// Stand-in for the Bukkit server's console, not the real one. It starts the server with the plugin
// jar given as argument and reads lines from standard input:
//   /infobook list                  the console runs a command
//   Bob /infobook get rules         online player Bob runs a command
//   join Bob [op]                   Bob joins; with op he has every permission
//   perm Bob infobook.get           Bob is granted a permission
//   tab Bob /infobook give          what Bob is offered on Tab (a trailing space counts)
//   book Bob Title|Author|page|...  Bob holds a new written book ("\n" is a line break)
//   drop Bob                        Bob drops what is in his hand
//   click Bob line one|line two     Bob left-clicks a wall sign with these lines
//   inv Bob                         each slot that holds something
//   stop                            (or end of input) the plugin is disabled, the server ends
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.BookMeta;

public class Console implements CommandSender {

	private final Server server;

	public Console(Server server) {
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.err.println("Usage: java -jar server.jar <plugin jar>");
			System.exit(2);
		}
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
		Server server = new Server(new File("."), out);
		server.load(new File(args[0]));
		Console console = new Console(server);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && console.run(line)) {
			out.flush();
		}
		server.stop();
	}

	@Override
	public String getName() {
		return "CONSOLE";
	}

	@Override
	public boolean hasPermission(String name) {
		return true;
	}

	@Override
	public void sendMessage(String message) {
		server.print("[CONSOLE] " + message);
	}

	/** Runs one console line; false when it is "stop". */
	public boolean run(String line) {
		String[] words = line.split(" ", 3);
		try {
			if (line.startsWith("/")) {
				server.dispatch(this, line.substring(1));
			} else if (words[0].equals("stop")) {
				return false;
			} else if (words.length < 2) {
				server.print(line.isEmpty() ? "" : "Unknown line: " + line);
			} else if (words[0].equals("join")) {
				server.join(words[1], words.length > 2 && words[2].equals("op"));
			} else if (words[1].startsWith("/")) {
				Player player = online(words[0]);
				if (player != null) {
					server.dispatch(player, line.substring(words[0].length() + 2));
				}
			} else {
				Player player = online(words[1]);
				if (player != null) {
					act(player, words[0], words.length > 2 ? words[2] : "");
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return true;
	}

	private Player online(String name) {
		Player player = server.getPlayer(name);
		if (player == null) {
			server.print(name + " is not online");
		}
		return player;
	}

	private void act(Player player, String verb, String rest) {
		PlayerInventory inventory = player.getInventory();
		switch (verb) {
		case "perm":
			player.grant(rest);
			break;
		case "tab":
			server.print("[tab] " + String.join(", ", server.tabComplete(player, rest.substring(1))));
			break;
		case "book":
			String[] parts = rest.replace("\\n", "\n").split("\\|", -1);
			ItemStack book = new ItemStack(Material.WRITTEN_BOOK, 1);
			BookMeta meta = book.getItemMeta();
			meta.setTitle(parts[0]);
			meta.setAuthor(parts.length > 1 ? parts[1] : "");
			for (int i = 2; i < parts.length; i++) {
				meta.addPage(parts[i]);
			}
			int slot = inventory.firstEmpty();
			inventory.setItem(slot, book);
			inventory.setHeldItemSlot(slot);
			break;
		case "drop":
			int held = inventory.getHeldItemSlot();
			ItemStack stack = inventory.getItem(held);
			if (stack == null) {
				server.print(player.getName() + " has nothing in his hand");
				break;
			}
			inventory.setItem(held, null);
			Item item = new Item(stack);
			PlayerDropItemEvent event = new PlayerDropItemEvent(player, item);
			server.getPluginManager().callEvent(event);
			if (event.isCancelled()) {
				inventory.setItem(held, stack);
			} else {
				server.print(player.getName() + (item.isDead() ? "'s dropped item is gone" : " dropped " + stack.getType()));
			}
			break;
		case "click":
			Block block = new Block(Material.WALL_SIGN, new Sign(rest.split("\\|", -1)));
			server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, block));
			break;
		case "inv":
			ItemStack[] contents = inventory.getContents();
			for (int i = 0; i < contents.length; i++) {
				if (contents[i] != null) {
					BookMeta m = contents[i].getItemMeta();
					server.print("[inv " + player.getName() + "] slot " + i + ": " + contents[i].getType() + " \"" + m.getTitle()
							+ "\" by " + m.getAuthor() + (m.hasLore() ? ", lore " + m.getLore() : ""));
					for (String page : m.getPages()) {
						server.print("  page: " + page.replace("\n", "\\n"));
					}
				}
			}
			break;
		default:
			server.print("Unknown line: " + verb + " " + player.getName() + " " + rest);
		}
	}
}

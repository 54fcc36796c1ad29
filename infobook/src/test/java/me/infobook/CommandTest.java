/*
 * Drives the /infobook command through TestServer, as the console and as joined players, and
 * compares every line the server printed with the expected text. Each test starts its own
 * TestServer in a fresh temporary folder, so config.yml begins with the books rules and welcome.
 * Refusals that make the command answer false end with the server's "/infobook" usage line and are
 * built by refused; refusals sent without that line are written out in full.
 */
package me.infobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

public class CommandTest {

	private static final String NO_PERM = "You don't have permission to use that command.";
	private static final String NO_NAME = "You need to provide book name.";
	/**
	 * Player-only subcommands answer the console with this error and the usage line, for get and
	 * save alike.
	 */
	private static final String CONSOLE = refused("CONSOLE", "You cannot run that command from console.");

	// An error, and then the usage that the server shows as the command answers false.
	private static String refused(final String sender, final String error) {
		return "[" + sender + "] §c" + error + "\n[" + sender + "] /infobook\n";
	}

	@Test
	public void noOrAnUnknownSubCommandShowsTheUsage() throws Exception {
		final TestServer server = new TestServer();

		// The bare command prints its help and still answers false, so the output ends with the
		// server's usage line; an unknown subcommand such as foo must print exactly the same text.
		final String usage = server.run("/infobook");
		assertTrue(usage, usage.startsWith("[CONSOLE] §a§eInfoBook v1.0\n[CONSOLE] §a§bUsage:\n[CONSOLE] §a§e/infobook list§f"));
		assertTrue(usage, usage.endsWith("[CONSOLE] §a§e/infobook reload§f - reload configuration file.\n[CONSOLE] /infobook\n"));
		assertEquals(usage, server.run("/infobook foo"));
	}

	@Test
	public void reloadReadsTheConfigFromDisk() throws Exception {
		final TestServer server = new TestServer();
		final YamlConfiguration config = server.config();
		config.set("books.news.title", "News");
		// The new book is written to disk behind the plugin's back, so list still names two books
		// until reload reads the file; news comes last because it was added after the existing
		// keys.
		config.save(server.file("config.yml"));

		assertEquals("[CONSOLE] §aBooks: rules, welcome\n", server.run("/infobook list"));
		assertEquals("[CONSOLE] §aConfiguration reloaded\n", server.run("/infobook reload"));
		assertEquals("[CONSOLE] §aBooks: rules, welcome, news\n", server.run("/infobook list"));
		// Alice joins without op, so unlike the console, whose hasPermission always answers true,
		// she is refused reload.
		server.run("join Alice");
		assertEquals(refused("Alice", NO_PERM), server.run("Alice /infobook reload"));
	}

	@Test
	public void listNamesTheBooks() throws Exception {
		final TestServer server = new TestServer();
		server.run("join Alice");

		assertEquals(refused("Alice", NO_PERM), server.run("Alice /infobook list"));
		server.run("perm Alice infobook.list");
		assertEquals("[Alice] §aBooks: rules, welcome\n", server.run("Alice /infobook list"));
		// configure removes the whole books section and reloads, so list has nothing to name and
		// refuses with its own error.
		server.configure("books", null);
		assertEquals(refused("Alice", "No books in the configuration."), server.run("Alice /infobook list"));
	}

	@Test
	public void getGivesTheBookOfTheConfigOnce() throws Exception {
		final TestServer server = new TestServer();
		// Bob joins as op, and the join itself puts the onlogin book welcome in slot 8.
		server.run("join Bob op");

		assertEquals("[Bob] §aYou got book 'rules'.\n", server.run("Bob /infobook get rules"));
		// This refusal has no usage line, so get answers true here even though it gives nothing.
		assertEquals("[Bob] §cYou already have that book.\n", server.run("Bob /infobook get rules"));
		// rules in the first free slot, welcome (from the join) in its own slot 8
		assertEquals("[inv Bob] slot 0: WRITTEN_BOOK \"Server rules\" by §4Admin, lore [§7Read them, Bob]\n"
				+ "  page: §lRules\\n§r1. Be kind.\\n2. No griefing.\n"
				+ "  page: Have fun, Bob!\n"
				+ "[inv Bob] slot 8: WRITTEN_BOOK \"Welcome\" by Admin\n"
				+ "  page: Welcome, Bob!\n", server.run("inv Bob"));

		// a title with colour codes and names is known again as well
		server.configure("books.rules.title", "&6Rules of %name%");
		// Bob's slot 0 copy still bears the old title "Server rules", so this first get succeeds;
		// only the copy made from the new title counts as already owned.
		assertEquals("[Bob] §aYou got book 'rules'.\n", server.run("Bob /infobook get rules"));
		assertEquals("[Bob] §cYou already have that book.\n", server.run("Bob /infobook get rules"));
	}

	@Test
	public void getRefusals() throws Exception {
		final TestServer server = new TestServer();
		server.run("join Alice");

		assertEquals(CONSOLE, server.run("/infobook get rules"));
		assertEquals(refused("Alice", NO_PERM), server.run("Alice /infobook get rules"));
		// Each check shows only once the one before it passes: permission, then a book name being
		// given, then that name being a configured book.
		server.run("perm Alice infobook.get");
		assertEquals(refused("Alice", NO_NAME), server.run("Alice /infobook get"));
		assertEquals(refused("Alice", "Invalid book name 'nope'."), server.run("Alice /infobook get nope"));

		// With per-book-permissions on, infobook.get is no longer enough; each book also needs
		// infobook.book.<name>.
		server.configure("per-book-permissions", true);
		assertEquals(refused("Alice", "You don't have permission to get that book."), server.run("Alice /infobook get rules"));
		server.run("perm Alice infobook.book.rules");
		assertEquals("[Alice] §aYou got book 'rules'.\n", server.run("Alice /infobook get rules"));
	}

	@Test
	public void giveHandsTheBookToAnOnlinePlayer() throws Exception {
		final TestServer server = new TestServer();
		server.run("join Bob op", "join Alice");

		// Without quiet the receiver is told as well, and the sender's line is printed before
		// Alice's.
		assertEquals("[CONSOLE] §aAlice got book 'rules' from you.\n[Alice] §aCONSOLE give you book 'rules'.\n",
				server.run("/infobook give Alice rules"));
		assertEquals("[Bob] §aAlice got book 'rules' from you.\n", server.run("Bob /infobook give Alice rules quiet"));
		final String inventory = server.run("inv Alice");
		// give has no already-have check like get, so Alice ends with two copies of rules, in
		// slots 0 and 1.
		assertTrue(inventory, inventory.contains("slot 0: WRITTEN_BOOK \"Server rules\"") && inventory.contains("slot 1: WRITTEN_BOOK \"Server rules\""));
	}

	@Test
	public void giveRefusals() throws Exception {
		final TestServer server = new TestServer();
		server.run("join Alice");

		// Alice is refused for lack of permission even though the rest of the line is valid.
		assertEquals(refused("Alice", NO_PERM), server.run("Alice /infobook give Alice rules"));
		assertEquals(refused("CONSOLE", "You need to provide player name."), server.run("/infobook give"));
		assertEquals(refused("CONSOLE", NO_NAME), server.run("/infobook give Alice"));
		// Carl never joined, so no online player of that name is found.
		assertEquals(refused("CONSOLE", "Invalid playername or player not online."), server.run("/infobook give Carl rules"));
		assertEquals(refused("CONSOLE", "Invalid book name 'nope'."), server.run("/infobook give Alice nope"));
	}

	@Test
	public void saveStoresTheBookInHand() throws Exception {
		final TestServer server = new TestServer();
		server.run("join Bob op", "join Alice op");

		// The Java string holds a backslash and n, which Console turns into a line break, so the
		// first page is "Hello", a break and "§cWorld".
		server.run("book Bob My Title|Me|Hello\\n§cWorld|two");
		assertEquals("[Bob] §aBook 'mine' saved.\n", server.run("Bob /infobook save mine"));

		final YamlConfiguration config = server.config();
		assertEquals("My Title", config.getString("books.mine.title"));
		assertEquals("Me", config.getString("books.mine.author"));
		// In the stored pages the line break becomes &x and the section sign becomes &, so
		// "Hello", break, "§cWorld" is saved as Hello&x&cWorld.
		assertEquals(Arrays.asList("Hello&x&cWorld", "two"), config.getStringList("books.mine.pages"));
		server.run("Alice /infobook get mine");
		// Getting the saved book turns the stored text back, so Alice's copy shows the title,
		// author and pages that Bob held.
		assertTrue(server.run("inv Alice").contains("\"My Title\" by Me\n  page: Hello\\n§cWorld\n  page: two\n"));
	}

	@Test
	public void saveRefusals() throws Exception {
		final TestServer server = new TestServer();
		server.run("join Bob op", "join Alice");

		assertEquals(CONSOLE, server.run("/infobook save mine"));
		assertEquals(refused("Alice", NO_PERM), server.run("Alice /infobook save mine"));
		assertEquals(refused("Bob", NO_NAME), server.run("Bob /infobook save"));
		// Bob holds no written book at this point, so only this last check fails.
		assertEquals(refused("Bob", "You need to have written book in hand."), server.run("Bob /infobook save mine"));
	}

	@Test
	public void deleteRemovesTheBook() throws Exception {
		final TestServer server = new TestServer();
		server.run("join Alice");

		assertEquals(refused("Alice", NO_PERM), server.run("Alice /infobook delete rules"));
		assertEquals(refused("CONSOLE", NO_NAME), server.run("/infobook delete"));
		assertEquals("[CONSOLE] §aBook 'rules' removed\n", server.run("/infobook delete rules"));
		// server.config reads config.yml from disk, so this checks that the deletion was saved and
		// not only made in memory.
		assertNull(server.config().get("books.rules"));
		assertEquals("[CONSOLE] §aBooks: welcome\n", server.run("/infobook list"));
		assertFalse(server.run("/infobook list").contains("rules"));
	}
}

/*
 * Checks the plugin's event handling: books handed out on join, protection of given books against
 * dropping, and signs whose first line makes them hand out the book named on the second. Each test
 * runs its own TestServer and reads the inventory through the inv console line.
 */
package me.infobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class EventTest {

	/**
	 * Bob's inventory after a join with the default config: only the onlogin book welcome, in slot
	 * 8.
	 */
	private static final String WELCOME = "[inv Bob] slot 8: WRITTEN_BOOK \"Welcome\" by Admin\n  page: Welcome, Bob!\n";

	@Test
	public void joinGivesEachOnloginBookOncePerPlayer() throws Exception {
		final TestServer server = new TestServer();

		server.run("join Bob", "join Bob");
		assertEquals(WELCOME, server.run("inv Bob"));
		// The welcome folder in the plugin's data holds one entry after Bob's two joins, and that
		// entry is what stops a second copy.
		final String[] markers = server.file("welcome").list();
		assertEquals(1, markers.length);

		// a new server, with an empty inventory, reads the marker file
		final TestServer again = new TestServer(server.root);
		// The new server starts with no players, so Bob's inventory is empty, and the marker left
		// in the shared folder keeps welcome from being given again.
		again.run("join Bob");
		assertEquals("", again.run("inv Bob"));
	}

	@Test
	public void dontsaveBooksComeAtEveryJoin() throws Exception {
		final TestServer server = new TestServer();
		// Listing welcome under dontsave makes it come at every join: the first copy lands in slot
		// 8, the second, with slot 8 taken, in the first free slot 0, and no marker folder is
		// made.
		server.configure("dontsave", Arrays.asList("welcome"));

		server.run("join Bob", "join Bob");
		final String inventory = server.run("inv Bob");
		assertTrue(inventory, inventory.contains("slot 0: WRITTEN_BOOK \"Welcome\"") && inventory.contains("slot 8: WRITTEN_BOOK \"Welcome\""));
		assertFalse(server.file("welcome").exists());
	}

	@Test
	public void joinSkipsOnlyTheBooksThatThePlayerMayNotHave() throws Exception {
		final TestServer server = new TestServer();
		server.configure("per-book-permissions", true);
		server.configure("onlogin", Arrays.asList("rules", "welcome"));

		// Bob is not op, so with per-book-permissions on he gets neither book; granting only
		// infobook.book.welcome and joining again brings welcome alone.
		server.run("join Bob");
		assertEquals("", server.run("inv Bob"));
		server.run("perm Bob infobook.book.welcome", "join Bob");
		assertEquals(WELCOME, server.run("inv Bob"));
	}

	@Test
	public void protectedBookStaysOtherItemsDrop() throws Exception {
		final TestServer server = new TestServer();
		server.run("join Bob op", "Bob /infobook get rules");

		// The cancelled drop puts the book back in its slot, and the refusal is the only line
		// printed.
		assertEquals("[Bob] §cYou cannot drop that book!\n", server.run("drop Bob"));
		assertTrue(server.run("inv Bob").contains("slot 0: WRITTEN_BOOK \"Server rules\""));

		// The new book goes to the first empty slot and becomes the held one, so this drop is of
		// Other, which is not protected.
		server.run("book Bob Other|Me|text");
		assertEquals("Bob dropped WRITTEN_BOOK\n", server.run("drop Bob"));
		assertFalse(server.run("inv Bob").contains("Other"));

		server.configure("books.rules.title", "&6Rules of %name%");
		server.run("Bob /infobook get rules");
		assertEquals("[Bob] §cYou cannot drop that book!\n", server.run("drop Bob"));
	}

	@Test
	public void destroyOnDropDestroysAStoredBook() throws Exception {
		final TestServer server = new TestServer();
		server.configure("destroy-on-drop", true);
		server.configure("books.rules.title", "&6Rules of %name%");
		server.run("join Bob op", "Bob /infobook get rules");

		// With destroy-on-drop the drop goes through but the dropped item is removed, so rules is
		// gone and only welcome is left.
		assertEquals("[Bob] §cBook removed\nBob's dropped item is gone\n", server.run("drop Bob"));
		assertEquals(WELCOME, server.run("inv Bob"));
	}

	@Test
	public void infobookSignGetsTheBookOfItsSecondLine() throws Exception {
		final TestServer server = new TestServer();
		server.run("join Bob op", "join Alice");

		// A first line without the bold dark blue codes §l§1 is ignored, and nothing is printed.
		assertEquals("", server.run("click Bob [INFOBOOK]|rules"));
		assertEquals("[Bob] §aYou got book 'rules'.\n", server.run("click Bob §l§1[INFOBOOK]|rules"));
		assertEquals("[Bob] §cInvalid book name 'nope'.\n", server.run("click Bob §l§1[INFOBOOK]|nope"));
		// On a sign the refusal comes without the usage line that a dispatched command adds.
		assertEquals("[Alice] §cYou don't have permission to use that command.\n", server.run("click Alice §l§1[INFOBOOK]|rules"));
	}
}

/*
 * Checks what Tab offers for /infobook: the subcommands the sender has permission for, then book
 * names, online players in join order and the word quiet, by argument position.
 */
package me.infobook;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CompleterTest {

	@Test
	public void tabOffersWhatTheSenderMayUseThenBooksPlayersAndQuiet() throws Exception {
		final TestServer server = new TestServer();
		server.run("join Bob op", "join Alice");

		assertEquals("[tab] give, get\n", server.run("tab Bob /infobook g"));
		assertEquals("[tab] \n", server.run("tab Alice /infobook g"));
		server.run("perm Alice infobook.get");
		// The trailing space leaves an empty last word, which any name matches, yet Alice is
		// offered only get.
		assertEquals("[tab] get\n", server.run("tab Alice /infobook "));

		assertEquals("[tab] rules, welcome\n", server.run("tab Bob /infobook get "));
		assertEquals("[tab] Bob, Alice\n", server.run("tab Bob /infobook give "));
		assertEquals("[tab] rules, welcome\n", server.run("tab Bob /infobook give Alice "));
		assertEquals("[tab] quiet\n", server.run("tab Bob /infobook give Alice rules "));
	}
}

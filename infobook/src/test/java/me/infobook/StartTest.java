/*
 * Checks the start-up and shutdown log, the language file and the update check; TestServer.started
 * holds everything printed while the plugin loaded and was enabled.
 */
package me.infobook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.Test;

public class StartTest {

	@Test
	public void startWritesTheConfigAndMessagesAndStopLogs() throws Exception {
		final TestServer server = new TestServer();

		assertTrue(server.file("config.yml").isFile());
		assertTrue(server.file("messages_en.yml").isFile());
		assertTrue(server.started, server.started.contains("INFO [InfoBook] Checking for updates"));
		assertTrue(server.started, server.started.endsWith("INFO [InfoBook] Plugin enabled.\n"));
		assertFalse(server.started, server.started.contains("NOLOC_"));
		assertEquals("[CONSOLE] §aBooks: rules, welcome\n", server.run("/infobook list"));
		assertEquals("INFO [InfoBook] Plugin disabled.\n", server.stop());
	}

	@Test
	public void messagesComeFromTheLanguageFileAndGainMissingKeys() throws Exception {
		// A first server only creates the plugin folder with its default files, which are then
		// edited on disk before a second server starts in the same folder.
		final File root = new TestServer().root;
		final File messages = new File(root, "plugins/InfoBook/messages_en.yml");
		final YamlConfiguration edited = YamlConfiguration.loadConfiguration(messages);
		edited.set("info-enabled", "Ready.");
		edited.set("info-disabled", null);
		edited.save(messages);

		final TestServer again = new TestServer(root);

		assertTrue(again.started, again.started.endsWith("INFO [InfoBook] Ready.\n"));
		// The removed key is written back to the file with its default text.
		assertEquals("Plugin disabled.", YamlConfiguration.loadConfiguration(messages).getString("info-disabled"));
	}

	@Test
	public void updateCheckReportsOnlyANewerVersion() throws Exception {
		// The local update server lists TestServer.latest last, and Updater takes the last name,
		// strips the v and compares dotted numbers, padding the shorter with zeros: 1.0.1 against
		// 1.0 gives 1=1, 0=0, then 1>0, so an update.
		try {
			TestServer.latest = "InfoBook v1.0.1";
			String log = new TestServer().started;
			assertTrue(log, log.contains("INFO [InfoBook] A new version of InfoBook was found !\nINFO [InfoBook] Please UPDATE !\n"));
			assertFalse(log, log.contains("No updates found"));

			TestServer.latest = "InfoBook v1.0";
			log = new TestServer().started;
			assertTrue(log, log.contains("INFO [InfoBook] No updates found"));
			assertFalse(log, log.contains("new version"));

			// "next" is no number, so the comparison throws, the check fails with a warning, and
			// the log still reports that no updates were found.
			TestServer.latest = "InfoBook vnext";
			log = new TestServer().started;
			assertTrue(log, log.contains("WARNING [InfoBook] Update check failed"));
			assertTrue(log, log.contains("INFO [InfoBook] No updates found"));
		}
		finally {
			// latest is static and read by the shared local server on each request, so later tests
			// would see a changed value without this reset.
			TestServer.latest = "InfoBook v1.0";
		}
	}
}

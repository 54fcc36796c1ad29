package me.infobook;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.Console;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;

import com.sun.net.httpserver.HttpServer;

/*
 * The plugin from target/classes, started in the stand-in server in a folder of its own, with the
 * update check asking a server on this machine.
 */
class TestServer {

	// The name of the newest file that the local update server lists.
	static String latest = "InfoBook v1.0";

	static {
		try {
			// Port 0 lets the system pick a free port; the plugin finds it through the updater.api
			// property.
			final HttpServer api = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			api.createContext("/servermods/files", exchange -> {
				// latest is read at each request, so a test can change it before starting the next
				// server.
				final byte[] body = ("[{\"name\":\"InfoBook v0.9\"},{\"name\":\"" + latest + "\"}]").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			api.start();
			System.setProperty("updater.api", "http://localhost:" + api.getAddress().getPort());
		}
		catch (final IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	final File root;
	final String started;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private final Server server;
	private final Console console;

	TestServer() throws Exception {
		this(Files.createTempDirectory("infobook").toFile());
	}

	// A server in root, where an earlier one may have left its plugins folder.
	TestServer(final File root) throws Exception {
		this.root = root;
		// Each new Server becomes the one Bukkit hands out, so static calls reach only the newest
		// TestServer.
		this.server = new Server(root, new PrintStream(this.out, true, StandardCharsets.UTF_8));
		// Loads the plugin just built, with its plugin.yml, from target/classes.
		this.server.load(new File("target/classes"));
		this.console = new Console(this.server);
		// Everything that loading and enabling printed.
		this.started = this.out.toString(StandardCharsets.UTF_8);
	}

	// What the console lines printed.
	String run(final String... lines) {
		// run and stop reset the buffer first, so each returns only what it printed.
		this.out.reset();
		for (final String line : lines) {
			this.console.run(line);
		}
		return this.out.toString(StandardCharsets.UTF_8);
	}

	String stop() {
		this.out.reset();
		this.server.stop();
		return this.out.toString(StandardCharsets.UTF_8);
	}

	File file(final String name) {
		return new File(this.root, "plugins/InfoBook/" + name);
	}

	YamlConfiguration config() {
		return YamlConfiguration.loadConfiguration(file("config.yml"));
	}

	// Sets a value in config.yml on disk and has the plugin read it again.
	void configure(final String path, final Object value) throws IOException {
		final YamlConfiguration config = config();
		config.set(path, value);
		config.save(file("config.yml"));
		// The reload goes through the console like any other line; its output is dropped.
		run("/infobook reload");
	}
}

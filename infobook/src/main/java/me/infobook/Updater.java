package me.infobook;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.bukkit.plugin.java.JavaPlugin;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/*
 * Asks the ServerMods files API for the project's files and compares the version of the newest,
 * named like "InfoBook v1.2", with the plugin's own. The system property "updater.api" replaces
 * the API's address, so that a server on this machine can answer.
 */
public class Updater {

	public enum UpdateType {
		// Only reports the result and never downloads a file.
		NO_DOWNLOAD
	}

	public enum UpdateResult {
		UPDATE_AVAILABLE, NO_UPDATE, FAIL
	}

	private static final String API = "https://servermods.forgesvc.net";

	private final UpdateResult result;

	public Updater(final JavaPlugin plugin, final int id, final File file, final UpdateType type, final boolean announce) {
		this.result = check(plugin, id);
	}

	public UpdateResult getResult() {
		return this.result;
	}

	private static UpdateResult check(final JavaPlugin plugin, final int id) {
		try {
			final URLConnection conn = new URL(System.getProperty("updater.api", API) + "/servermods/files?projectIds=" + id).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.addRequestProperty("User-Agent", plugin.getName() + " update check");

			final JsonArray files;
			try (Reader in = new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)) {
				files = JsonParser.parseReader(in).getAsJsonArray();
			}
			if (files.isEmpty()) {
				plugin.getLogger().warning("The update server lists no files.");
				return UpdateResult.FAIL;
			}

			// The files come oldest first.
			final String name = files.get(files.size() - 1).getAsJsonObject().get("name").getAsString();
			final String latest = name.substring(name.lastIndexOf(' ') + 1).replaceFirst("^[vV]", "");
			return isNewer(latest, plugin.getDescription().getVersion()) ? UpdateResult.UPDATE_AVAILABLE : UpdateResult.NO_UPDATE;
		}
		catch (final Exception e) {
			plugin.getLogger().warning("Update check failed: " + e);
			return UpdateResult.FAIL;
		}
	}

	private static boolean isNewer(final String latest, final String current) {
		final String[] latestParts = latest.split("\\.");
		final String[] currentParts = current.split("\\.");
		for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
			final int latestPart = (i < latestParts.length) ? Integer.parseInt(latestParts[i]) : 0;
			final int currentPart = (i < currentParts.length) ? Integer.parseInt(currentParts[i]) : 0;
			if (latestPart != currentPart) {
				return latestPart > currentPart;
			}
		}
		return false;
	}
}

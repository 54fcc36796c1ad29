// Stand-in for the Bukkit server API, not the real one: what a plugin's plugin.yml declares.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Set;

import org.bukkit.configuration.file.YamlConfiguration;

public class PluginDescriptionFile {

	private final YamlConfiguration yml;

	public PluginDescriptionFile(InputStream in) {
		yml = YamlConfiguration.loadConfiguration(in);
	}

	public String getName() {
		return yml.getString("name");
	}

	public String getVersion() {
		return yml.getString("version");
	}

	public String getMain() {
		return yml.getString("main");
	}

	public Set<String> getCommands() {
		// Names only; Bukkit maps each to settings.
		return yml.getConfigurationSection("commands").getKeys(false);
	}
}

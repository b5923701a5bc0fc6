// Stand-in of the Bukkit API: the base class of a plug-in, with its commands and its config in
// plugins/<name>/config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	/** plugin.yml of the plug-in being built */
	public static Map<String, Object> description;
	public final String name;
	private final File configFile;
	private final Map<String, Command> commands = new HashMap<>();
	private FileConfiguration config;
	public boolean enabled;

	@SuppressWarnings("unchecked")
	public JavaPlugin() {
		name = (String) description.get("name");
		configFile = new File(new File("plugins", name), "config.yml");
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
		declared.forEach((label, options) -> commands.put(label.toLowerCase(),
				new Command(options == null ? "/<command>" : (String) options.getOrDefault("usage", "/<command>"), this)));
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	/**
	 * Only the file on disk is read; unlike Bukkit, no defaults from a config.yml packed with the
	 * plug-in are attached.
	 */
	public void reloadConfig() {
		config = YamlConfiguration.loadConfiguration(configFile);
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Command getCommand(String label) {
		return commands.get(label.toLowerCase());
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}

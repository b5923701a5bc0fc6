// Stand-in of the Bukkit API: a configuration read from a YAML file.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		if (file.isFile()) {
			try (Reader reader = Files.newBufferedReader(file.toPath())) {
				// Malformed YAML throws out of this method here, while Bukkit logs the error and
				// returns an empty configuration.
				Map<String, Object> root = new Yaml().load(reader);
				if (root != null) {
					config.root = root;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return config;
	}
}

// Stand-in of the Bukkit API: a loaded plug-in.
package org.bukkit.plugin;

public interface Plugin {
	void reloadConfig();

	void saveConfig();
}

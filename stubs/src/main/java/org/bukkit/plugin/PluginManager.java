// Stand-in of the Bukkit server's plug-in manager: loads, enables and disables plug-ins and passes
// events to their listeners.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
	public final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
	public final Map<Plugin, List<Listener>> listeners = new HashMap<>();

	public JavaPlugin loadPlugin(File jar) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			JavaPlugin.description = new Yaml().load(in);
		}
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) JavaPlugin.description.get("main")).getConstructor().newInstance();
		plugins.put(plugin.name, plugin);
		return plugin;
	}

	public Plugin getPlugin(String name) {
		return plugins.get(name);
	}

	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.computeIfAbsent(plugin, p -> new ArrayList<>()).add(listener);
	}

	public void callEvent(Object event) {
		for (List<Listener> registered : listeners.values()) {
			for (Listener listener : registered) {
				// Only public methods are searched, so a private or protected @EventHandler is
				// never called here, while Bukkit also registers the listener class's own
				// non-public handler methods.
				for (Method method : listener.getClass().getMethods()) {
					if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
						try {
							method.invoke(listener, event);
						} catch (ReflectiveOperationException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public void enablePlugin(Plugin plugin) {
		JavaPlugin javaPlugin = (JavaPlugin) plugin;
		if (!javaPlugin.enabled) {
			javaPlugin.enabled = true;
			javaPlugin.onEnable();
		}
	}

	public void disablePlugin(Plugin plugin) {
		JavaPlugin javaPlugin = (JavaPlugin) plugin;
		if (javaPlugin.enabled) {
			javaPlugin.enabled = false;
			javaPlugin.onDisable();
			listeners.remove(plugin);
		}
	}
}

// Stand-in of the Bukkit server: loads the jars in plugins/, then runs console lines (see the README).
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
	private final PluginManager pluginManager = new PluginManager();
	private final Map<String, Player> players = new HashMap<>();
	private final PrintStream out;
	private final CommandSender console;

	public Server(PrintStream out) {
		this.out = out;
		console = new CommandSender("console", out);
		console.op = true;
		Bukkit.server = this;
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(System.out);
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			server.load(jar);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			try {
				server.run(line);
			} catch (RuntimeException e) {
				System.out.println("Cannot run '" + line + "': " + e);
			}
		}
		for (JavaPlugin plugin : server.pluginManager.plugins.values()) {
			server.pluginManager.disablePlugin(plugin);
		}
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public void load(File jar) {
		try {
			pluginManager.enablePlugin(pluginManager.loadPlugin(jar));
		} catch (Throwable e) {
			out.println("Could not load " + jar);
			e.printStackTrace(out);
		}
	}

	public Player player(String name) {
		return players.computeIfAbsent(name, n -> new Player(n, out));
	}

	public void run(String line) {
		String[] words = line.trim().split(" +");
		if (words[0].equals("op")) {
			player(words[1]).op = true;
		} else if (words[1].startsWith("/")) {
			dispatch(words[0].equals("console") ? console : player(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
		} else if (words[1].equals("put")) {
			int amount = Integer.parseInt(words[4]);
			player(words[0]).open.setItem(Integer.parseInt(words[2]), amount > 0 ? new ItemStack(words[3], amount) : null);
		} else if (words[1].equals("close")) {
			Player player = player(words[0]);
			InventoryCloseEvent event = new InventoryCloseEvent(player.open, player);
			player.open = null;
			pluginManager.callEvent(event);
		}
	}

	private void dispatch(CommandSender sender, String label, String[] args) {
		for (JavaPlugin plugin : pluginManager.plugins.values()) {
			// Commands are found only by their declared label, ignoring case; aliases and the
			// "plugin:label" form that Bukkit's command map also accepts are not looked up here.
			Command command = plugin.getCommand(label);
			if (command != null) {
				try {
					if (!command.executor.onCommand(sender, command, label, args)) {
						sender.sendMessage(command.usage.replace("<command>", label));
					}
				} catch (Throwable e) {
					sender.sendMessage("An internal error occurred while attempting to perform this command");
					e.printStackTrace(out);
				}
				return;
			}
		}
		sender.sendMessage("Unknown command.");
	}
}

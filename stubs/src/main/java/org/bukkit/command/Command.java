// Stand-in of the Bukkit API: a command that a plug-in's plugin.yml declares.
package org.bukkit.command;

import org.bukkit.plugin.java.JavaPlugin;

public class Command {
	public final String usage;
	public JavaPlugin executor;

	public Command(String usage, JavaPlugin executor) {
		this.usage = usage;
		this.executor = executor;
	}

	public void setExecutor(JavaPlugin executor) {
		this.executor = executor;
	}
}

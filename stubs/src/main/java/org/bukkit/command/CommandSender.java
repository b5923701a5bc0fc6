// Stand-in of the Bukkit API: who runs a command; its messages are printed as [NAME] text.
package org.bukkit.command;

import java.io.PrintStream;

public class CommandSender {
	private final String name;
	private final PrintStream out;
	public boolean op;

	public CommandSender(String name, PrintStream out) {
		this.name = name;
		this.out = out;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		out.println("[" + name + "] " + message);
	}

	/** An op has every permission; others have none. */
	public boolean hasPermission(String permission) {
		return op;
	}
}

// Stand-in of the Bukkit API: a player, with the inventory open on their screen.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends CommandSender {
	public Inventory open;

	public Player(String name, PrintStream out) {
		super(name, out);
	}

	public void openInventory(Inventory inventory) {
		open = inventory;
		sendMessage("inventory " + inventory.getName() + ", " + inventory.getSize() + " slots");
		ItemStack[] contents = inventory.getContents();
		for (int slot = 0; slot < contents.length; slot++) {
			if (contents[slot] != null) {
				sendMessage("slot " + slot + ": " + contents[slot]);
			}
		}
	}
}

// Stand-in of the Bukkit API: the running server and inventories.
package org.bukkit;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
	static Server server;

	public static Server getServer() {
		return server;
	}

	public static Inventory createInventory(Player owner, int size, String title) {
		if (size % 9 != 0) {
			throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9");
		}
		return new Inventory(title, size);
	}
}

// Stand-in of the Bukkit API: an amount of one type of item.
package org.bukkit.inventory;

public class ItemStack {
	public final String type;
	public final int amount;

	public ItemStack(String type, int amount) {
		this.type = type;
		this.amount = amount;
	}

	@Override
	public String toString() {
		return type + " x " + amount;
	}
}

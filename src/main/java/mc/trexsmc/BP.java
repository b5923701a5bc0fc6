/*
 * Gives each player a personal storage inventory that persists in a YAML data file: a command
 * opens it filled with the stored items, and closing it writes every slot back. onCommand branches
 * on a config flag, the sender type, permission checks and the first argument, and can also reload
 * the configuration by disabling and re-enabling the plugin. The inventory is recognised on close
 * only by its title, so InventoryName links OpenInventory to CloseInventory. Every config key,
 * file path, permission and fixed message text comes from decryptString, which deciphers byte
 * arrays with a TEA-style block routine and a key built once from a constant.
 */
package mc.trexsmc;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class BP
extends JavaPlugin
implements Listener
{
	/**
	 * Static handle to the running instance, set in onEnable, so it stays null until the plugin is
	 * enabled.
	 */
	public static Plugin plugin;
	/**
	 * Last closed contents for each player, keyed by player name; it lives in memory only, and the
	 * file copy is written separately by SaveInventory.
	 */
	public static HashMap<String, ItemStack[]> bp = new HashMap<String, ItemStack[]>();
	/**
	 * Colour-translated inventory title; CloseInventory compares titles against it, so it must
	 * match the title OpenInventory used.
	 */
	private String InventoryName;

	File folder;
	File file;
	YamlConfiguration saveplayeritemsdata;
	public BP(){
		FileConfiguration config = getConfig();
		// Title, file paths and the saved items are read when the instance is built; the title again on reload.
		InventoryName = ChatColor.translateAlternateColorCodes('&', config.getString(decryptString(new byte[]{0, 0, 0, 6, -124, 71, 109, 113, 22, -16, -30, 83})));
		this.folder = new File(decryptString(new byte[]{0, 0, 0, 11, -8, -105, 34, 119, -95, -73, 67, 111, 93, 127, 55, 50, -43, 66, 11, -114}));
		this.file = new File(decryptString(new byte[]{0, 0, 0, 36, -8, -105, 34, 119, -95, -73, 67, 111, 125, -24, 37, 84, 84, -35, -85, 29, -118, 124, -49, 37, 98, 38, 112, -94, 24, 53, -128, -30, 45, 26, 91, -62, 35, 22, -54, 43, -55, 117, 23, -28}));
		// A missing file loads as an empty configuration; create() makes the file later, but this
		// loaded data is not read again.
		this.saveplayeritemsdata = YamlConfiguration.loadConfiguration(this.file);
	}

	public static Plugin getPlugin() {
		return plugin;
	}

	public void create() {
		if (!this.file.exists()) {
			try {
				// mkdir creates only the last path element, so the folder's parent must already
				// exist for the file to be created.
				this.folder.mkdir();
				this.file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void onEnable() {
		plugin = this;
		create();
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		// copyDefaults followed by saveConfig writes any missing default keys into the plugin's
		// config file.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}

	public void onDisable() {}

	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		FileConfiguration config = getConfig();
		// The entire command handling sits behind this boolean config flag; when it is false the
		// method returns false, and Bukkit then shows the command's usage text.
		if (config.getBoolean(decryptString(new byte[]{0, 0, 0, 2, 18, 14, -53, 60, 54, -89, -19, -87}))) {
			getCommand(decryptString(new byte[]{0, 0, 0, 2, 18, 14, -53, 60, 54, -89, -19, -87})).setExecutor(this);
			if ((commandLabel.equalsIgnoreCase(decryptString(new byte[]{0, 0, 0, 2, 18, 14, -53, 60, 54, -89, -19, -87}))) && ((sender instanceof Player))) {
				// First sub-command: a player who has the permission gets the inventory opened and
				// a message built as prefix, separator and message text; everyone else gets the
				// no-permission message.
				if ((args.length >= 1) && (args[0].equalsIgnoreCase(decryptString(new byte[]{0, 0, 0, 4, 7, 109, 58, -41, -30, 11, -24, -65})))) {
					if (sender.hasPermission(decryptString(new byte[]{0, 0, 0, 7, 3, 23, 73, 9, -100, 22, 46, -83}))) {
						OpenInventory((Player)sender);
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString(decryptString(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94})) + decryptString(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7}) + config.getString(decryptString(new byte[]{0, 0, 0, 14, -67, -54, -84, -101, -20, 61, 10, 88, 21, -109, 16, 6, -117, 94, -101, 98}))));
					}
					else {
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString(decryptString(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94})) + decryptString(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7}) + config.getString(decryptString(new byte[]{0, 0, 0, 21, -67, -54, -84, -101, -20, 61, 10, 88, -93, 112, -9, -15, -109, -106, 28, 83, -96, -13, -3, 60, 95, -109, -8, 93}))));
					}
					return true;
				}

			}

			// Console and other non-player senders stop here, so everything below handles players
			// only.
			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString(decryptString(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94})) + decryptString(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7}) + decryptString(new byte[]{0, 0, 0, 48, -92, 103, 63, 6, 107, 32, -115, 22, -75, -66, 23, -9, 91, -71, -91, 44, -29, 18, 22, -127, -13, -58, 48, -65, 31, -46, -4, 118, 24, -46, 124, -80, 3, -125, -45, 21, -19, -50, 50, -99, 21, -72, 11, -22, -106, -23, -44, 39})));
				return true;
			}

			getCommand(decryptString(new byte[]{0, 0, 0, 2, 18, 14, -53, 60, 54, -89, -19, -87})).setExecutor(this);
			if ((commandLabel.equalsIgnoreCase(decryptString(new byte[]{0, 0, 0, 2, 18, 14, -53, 60, 54, -89, -19, -87}))) && ((sender instanceof Player))) {
				if (args.length >= 1) {
					// Second sub-command: reloads the config, refreshes the title, saves, then
					// disables and enables the plugin found by name, which runs onEnable again.
					if (args[0].equalsIgnoreCase(decryptString(new byte[]{0, 0, 0, 6, -76, 43, -46, 52, 97, -60, 19, 95}))) {
						if (sender.hasPermission(decryptString(new byte[]{0, 0, 0, 9, -79, 59, 43, 116, 90, 94, 2, 26, 86, 61, -55, 22, -69, 40, 75, -73})))
						{
							PluginManager pm = Bukkit.getServer().getPluginManager();
							Plugin reloadedPlugin = pm.getPlugin(decryptString(new byte[]{0, 0, 0, 2, 18, 14, -53, 60, 54, -89, -19, -87}));
							reloadedPlugin.reloadConfig();
							InventoryName = ChatColor.translateAlternateColorCodes('&', getConfig().getString(decryptString(new byte[]{0, 0, 0, 6, -124, 71, 109, 113, 22, -16, -30, 83})));
							reloadedPlugin.saveConfig();
							Bukkit.getServer().getPluginManager().disablePlugin(reloadedPlugin);
							Bukkit.getServer().getPluginManager().enablePlugin(reloadedPlugin);
							// the configuration may have been reloaded, so it is fetched again
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', getConfig().getString(decryptString(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94})) + decryptString(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7}) + getConfig().getString(decryptString(new byte[]{0, 0, 0, 24, -67, -54, -84, -101, -20, 61, 10, 88, 117, -65, 98, 85, -41, 81, 118, -101, 61, -79, 77, -9, -47, 59, 31, 95}))));
						}
						else {
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString(decryptString(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94})) + decryptString(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7}) + config.getString(decryptString(new byte[]{0, 0, 0, 21, -67, -54, -84, -101, -20, 61, 10, 88, -93, 112, -9, -15, -109, -106, 28, 83, -96, -13, -3, 60, 95, -109, -8, 93}))));
						}
						return true;
					}
				}
				else {
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString(decryptString(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94})) + decryptString(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7}) + config.getString(decryptString(new byte[]{0, 0, 0, 20, -67, -54, -84, -101, -20, 61, 10, 88, -83, 9, -100, 71, 44, -65, -85, -127, -46, -79, -118, -36, -77, 117, -23, -96}))));
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString(decryptString(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94})) + decryptString(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7}) + config.getString(decryptString(new byte[]{0, 0, 0, 20, -67, -54, -84, -101, -20, 61, 10, 88, -83, 9, -100, 71, 44, -65, -85, -127, 38, 75, 8, -90, 109, 73, -103, -91}))));
					return true;
				}

			}

			if (!(sender instanceof Player)) {
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', config.getString(decryptString(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94})) + decryptString(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7}) + decryptString(new byte[]{0, 0, 0, 48, -92, 103, 63, 6, 107, 32, -115, 22, -75, -66, 23, -9, 91, -71, -91, 44, -29, 18, 22, -127, -13, -58, 48, -65, 31, -46, -4, 118, 24, -46, 124, -80, 3, -125, -45, 21, -19, -50, 50, -99, 21, -72, 11, -22, -106, -23, -44, 39})));
				return true;
			}

		}

		return false;
	}

	@EventHandler
	public void CloseInventory(InventoryCloseEvent event)
	{
		// Matching is by title only, so any inventory carrying the same title is also stored for
		// the closing player.
		if (this.InventoryName.equals(event.getInventory().getName())) {
			bp.put(event.getPlayer().getName(), event.getInventory().getContents());
			SaveInventory(event.getInventory(), (Player)event.getPlayer());
		}
	}

	/**
	 * Stored keys are the player name, a fixed separator and the slot index, for example name,
	 * separator, 5 for slot 5.
	 */
	private void SaveInventory(Inventory inventory, Player player) {
		// Every slot key is removed and saved before the new items are written, so a slot emptied
		// since the last save does not keep its old item.
		for (int i = 0; i < inventory.getSize(); i++) {
			this.saveplayeritemsdata.set(player.getName()  + decryptString(new byte[]{0, 0, 0, 1, -57, -34, -13, -44, -11, -116, -64, 121}) + i, null);
		}

		try {
			this.saveplayeritemsdata.save(this.file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Only non-null slots are written, so empty slots stay absent from the file.
		for (int i = 0; i < inventory.getContents().length; i++) {
			if (inventory.getContents()[i] != null) {
				this.saveplayeritemsdata.set(player.getName()  + decryptString(new byte[]{0, 0, 0, 1, -57, -34, -13, -44, -11, -116, -64, 121}) + i, inventory.getContents()[i]);
			}
		}
		try {
			this.saveplayeritemsdata.save(this.file);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void OpenInventory(Player player) {
		FileConfiguration config = getConfig();
		// Bukkit requires the size read from config to be a multiple of 9, otherwise
		// createInventory throws.
		Inventory inventory = Bukkit.createInventory(player, config.getInt(decryptString(new byte[]{0, 0, 0, 13, -44, 29, -128, -76, -79, 79, 80, 84, -52, -19, -6, 34, -24, -105, -7, 82})), this.InventoryName);
		inventory.clear();
		for (int i = 0; i < inventory.getSize(); i++) {
			if ((this.saveplayeritemsdata.getItemStack(player.getName()) + decryptString(new byte[]{0, 0, 0, 1, -57, -34, -13, -44, -11, -116, -64, 121}) + i) != null) {
				// A slot with no stored key gets null back, which leaves that slot empty.
				inventory.setItem(i, this.saveplayeritemsdata.getItemStack(player.getName() + decryptString(new byte[]{0, 0, 0, 1, -57, -34, -13, -44, -11, -116, -64, 121}) + i));
			}
		}
		player.openInventory(inventory);
	}

	/**
	 * Deciphers v in place in pairs of 32-bit words, starting at index 1 because v[0] holds the
	 * output length; the number of words after v[0] must be even or v[i + 1] runs past the end.
	 */
	static void decipher(int[] v)
	{
		int n = v.length;
		// Equals 32 * 0x9E3779B9 truncated to 32 bits (0xC6EF3720), the sum after 32 encryption
		// rounds; subtracting delta each round brings it back to 0.
		int sum = teaSum;
		int i = 1;
		while (i < n)
		{
			int y = v[i];
			int z = v[(i + 1)];
			int index = rounds;
			// The sum is restarted for each pair, so every pair is deciphered on its own with the
			// same key.
			sum = teaSum;
			while (index-- > 0)
			{
				// Each round undoes one TEA encryption round in reverse order: z first with key
				// words 2 and 3, then y with key words 0 and 1.
				z -= ((y << 4) + keyWords[2] ^ y) + (sum ^ y >>> 5) + keyWords[3];
				y -= ((z << 4) + keyWords[0] ^ z) + (sum ^ z >>> 5) + keyWords[1];
				sum -= delta;
			}
			v[i] = y;
			v[(i + 1)] = z;
			i += 2;
		}
	}

	private static final int teaSum = -957401312;
	private static int[] keyWords;

	public static String decryptString(byte[] str) {
		// The key words are built on the first call and reused afterwards.
		if(keyWords == null) initKeyWords();

		int[] v = new int[str.length / 4]; 
		packBytesToInts(str, v, 0);
		decipher(v);
		// v[0] gives the byte count, so padding in the last word is cut off; new String uses the
		// platform default charset.
		byte[] s = unpackIntsToBytes(v, 1, v[0]);
		return new String(s);

	}
	/**
	 * Packs bytes big-endian into ints starting at v[k], for example 0x12, 0x34, 0x56, 0x78
	 * becomes 0x12345678; the byte count must be a multiple of 4, or the trailing bytes write past
	 * the end of v.
	 */
	static void packBytesToInts(byte[] b, int[] v, int k)
	{
		int k1 = 0;
		int i1 = 24;
		int j1 = k;

		v[j1] = 0;

		for (int i = k1; i < b.length; i++)
		{
			v[j1] |= (b[i] & 0xFF) << i1;
			if (i1 == 0)
			{
				j1++;
				i1 = 24;
				// After the final full word j1 equals v.length, so the bound check skips the reset
				// that would otherwise go out of range.
				if (j1 < v.length) {
					v[j1] = 0;
				}
			}
			else
			{
				i1 -= 8;
			}
		}
	}

	/**
	 * The first eight bytes are x big-endian and the next eight are shifted by four extra bits;
	 * for 0x0123456789ABCDEF this gives 01 23 45 67 89 AB CD EF 00 12 34 56 78 9A BC DE.
	 */
	public static byte[] longToBytes(long x) {
		return new byte[]{
				(byte)(x >> 56 & 0xFF),
				(byte)(x >> 48 & 0xFF),
				(byte)(x >> 40 & 0xFF), 
				(byte)(x >> 32 & 0xFF),
				(byte)(x >> 24 & 0xFF),
				(byte)(x >> 16 & 0xFF),
				(byte)(x >> 8 & 0xFF),
				(byte)(x & 0xFF),
				(byte)(x >> 60 & 0xFF),
				(byte)(x >> 52 & 0xFF),
				(byte)(x >> 44 & 0xFF),
				(byte)(x >> 36 & 0xFF),
				(byte)(x >> 28 & 0xFF),
				(byte)(x >> 20 & 0xFF),
				(byte)(x >> 12 & 0xFF),
				(byte)(x >> 4 & 0xFF)
		};

	}

	private static long getKeyValue() {
		return 3224252174298243567L;
	}
	private static final int rounds = 32;

	private static final int delta = -1640531527;

	/**
	 * Takes len bytes big-endian from words starting at v[k], for example v[k] = 0x11223344 with
	 * len 2 gives 0x11, 0x22.
	 */
	static byte[] unpackIntsToBytes(int[] v, int k, int len)
	{
		byte[] b = new byte[len];
		int k1 = k;
		int i1 = 0;

		int j1 = 0;
		for (int i = 0; i < len; i++)
		{
			b[j1] = (byte)(v[k1] >> (24 - 8 * i1) & 0xFF);
			i1++;
			if (i1 == 4)
			{
				k1++;
				i1 = 0;
			}
			j1++;
		}
		return b;
	}

	/**
	 * Builds the four key words little-endian from the 16 key bytes, so the bytes 01 02 03 04
	 * become 0x04030201.
	 */
	public static void initKeyWords() {
		byte[] key = getKeyBytes();

		int i = 0;
		keyWords = new int[4];
		for (int index = 0; index < 4; index++) {
			keyWords[index] = (key[(i++)] & 0xFF | (key[(i++)] & 0xFF) << 8
					| (key[(i++)] & 0xFF) << 16 | (key[(i++)] & 0xFF) << 24);
		}
	}

	private static byte[] getKeyBytes() {
		return longToBytes(getKeyValue());
	}
}

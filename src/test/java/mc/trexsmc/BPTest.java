/*
 * Exercises the BP plug-in end to end through a Server object: each test empties the working
 * folder, writes a fresh config, starts a server that loads the plug-in from ../classes, then
 * feeds it console-style lines and compares the printed "[name] text" lines. Config keys,
 * sub-commands and fixed texts all come from BP.decryptString, so the tests use the same strings
 * BP reads. All output goes into one shared buffer that run clears per batch. The data file, BP.bp
 * and BP.getPlugin() are read directly to check what closing an inventory stored.
 */
package mc.trexsmc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Through the stand-in server; hidden strings come from copies of BP.java's bytes, never printed. */
class BPTest {
	static final String TITLE_KEY = hidden(new byte[]{0, 0, 0, 6, -124, 71, 109, 113, 22, -16, -30, 83});
	static final String SWITCH_KEY = hidden(new byte[]{0, 0, 0, 2, 18, 14, -53, 60, 54, -89, -19, -87});
	static final String PREFIX_KEY = hidden(new byte[]{0, 0, 0, 6, -91, -60, 91, 74, 1, 120, 77, 94});
	static final String OPENED_KEY = hidden(new byte[]{0, 0, 0, 14, -67, -54, -84, -101, -20, 61, 10, 88, 21, -109, 16, 6, -117, 94, -101, 98});
	static final String NO_PERMISSION_KEY = hidden(new byte[]{0, 0, 0, 21, -67, -54, -84, -101, -20, 61, 10, 88, -93, 112, -9, -15, -109, -106, 28, 83, -96, -13, -3, 60, 95, -109, -8, 93});
	static final String RELOADED_KEY = hidden(new byte[]{0, 0, 0, 24, -67, -54, -84, -101, -20, 61, 10, 88, 117, -65, 98, 85, -41, 81, 118, -101, 61, -79, 77, -9, -47, 59, 31, 95});
	static final String HELP_KEY = hidden(new byte[]{0, 0, 0, 20, -67, -54, -84, -101, -20, 61, 10, 88, -83, 9, -100, 71, 44, -65, -85, -127, -46, -79, -118, -36, -77, 117, -23, -96});
	static final String HELP_2_KEY = hidden(new byte[]{0, 0, 0, 20, -67, -54, -84, -101, -20, 61, 10, 88, -83, 9, -100, 71, 44, -65, -85, -127, 38, 75, 8, -90, 109, 73, -103, -91});
	static final String SIZE_KEY = hidden(new byte[]{0, 0, 0, 13, -44, 29, -128, -76, -79, 79, 80, 84, -52, -19, -6, 34, -24, -105, -7, 82});
	static final String OPEN = hidden(new byte[]{0, 0, 0, 4, 7, 109, 58, -41, -30, 11, -24, -65});
	static final String RELOAD = hidden(new byte[]{0, 0, 0, 6, -76, 43, -46, 52, 97, -60, 19, 95});
	static final String SEPARATOR = hidden(new byte[]{0, 0, 0, 3, -55, 127, 50, 30, -36, 105, 5, 7});
	static final String PLAYERS_ONLY = hidden(new byte[]{0, 0, 0, 48, -92, 103, 63, 6, 107, 32, -115, 22, -75, -66, 23, -9, 91, -71, -91, 44, -29, 18, 22, -127, -13, -58, 48, -65, 31, -46, -4, 118, 24, -46, 124, -80, 3, -125, -45, 21, -19, -50, 50, -99, 21, -72, 11, -22, -106, -23, -44, 39});
	static final String SLOT = hidden(new byte[]{0, 0, 0, 1, -57, -34, -13, -44, -11, -116, -64, 121});
	static final File CONFIG = new File("plugins/BP/config.yml");

	final ByteArrayOutputStream output = new ByteArrayOutputStream();
	Server server;

	@BeforeEach
	void cleanServerFolder() throws IOException {
		Path folder = Path.of("").toAbsolutePath();
		// The next step deletes everything under the working directory, so the tests refuse to run
		// unless that directory is target/server.
		assertTrue(folder.endsWith("target/server"));
		try (Stream<Path> files = Files.walk(folder)) {
			// Reverse order puts a path after its children, for example "a/b" before "a", so each
			// folder is already empty when delete is called; the working folder itself is kept.
			files.sorted(Comparator.reverseOrder()).filter(f -> !f.equals(folder)).forEach(f -> f.toFile().delete());
		}
		// CONFIG was just deleted, so this also writes every default entry from writeConfig.
		writeConfig(SWITCH_KEY, true);
	}

	/**
	 * Loads the current file first, so a later call changes one key and keeps the others; the
	 * defaults are seeded only when the file does not exist yet.
	 */
	static void writeConfig(String key, Object value) throws IOException {
		YamlConfiguration config = YamlConfiguration.loadConfiguration(CONFIG);
		if (!CONFIG.exists()) {
			// message() hard-codes the "&7[P]" prefix given here, so both must change together.
			for (String[] entry : new String[][] {{TITLE_KEY, "&6Pack"}, {PREFIX_KEY, "&7[P]"}, {OPENED_KEY, "&aOpened"},
					{NO_PERMISSION_KEY, "&cNo"}, {RELOADED_KEY, "Reloaded"}, {HELP_KEY, "Help one"}, {HELP_2_KEY, "Help two"}}) {
				config.set(entry[0], entry[1]);
			}
			// 18 is a multiple of 9, which Bukkit.createInventory requires;
			// opensTheSavedBackpackForOps expects "18 slots".
			config.set(SIZE_KEY, 18);
		}
		config.set(key, value);
		config.save(CONFIG);
	}

	void startServer() {
		// Autoflush with UTF-8 matches the decoding in run, so the section sign of colour codes
		// survives the round trip.
		server = new Server(new PrintStream(output, true, StandardCharsets.UTF_8));
		// Relative to target/server this is the compiled main classes folder, where the plug-in's
		// plugin.yml is found; Server.load prints "Could not load" instead of throwing, so a
		// failed load shows up in later assertions.
		server.load(new File("../classes"));
	}

	List<String> run(String... lines) {
		// Clearing first means the returned list holds only the lines printed by this batch.
		output.reset();
		for (String line : lines) {
			server.run(line);
		}
		// lines() splits on any line terminator, so each println of sendMessage becomes one list
		// entry.
		return output.toString(StandardCharsets.UTF_8).lines().toList();
	}

	static String message(String text) {
		return ChatColor.translateAlternateColorCodes('&', "&7[P]" + SEPARATOR + text);
	}

	static String hidden(byte[] bytes) {
		return BP.decryptString(bytes);
	}

	static File dataFile() {
		return ((BP) BP.getPlugin()).file;
	}

	@Test
	void loadsAndEnables() throws IOException {
		Files.writeString(CONFIG.toPath(), "# the owner's file\n", StandardOpenOption.APPEND);
		startServer();
		assertSame(server.getPluginManager().getPlugin("BP"), BP.getPlugin());
		assertFalse(Files.readString(CONFIG.toPath()).contains("#"), "onEnable saves the config");
		assertTrue(dataFile().isFile());
	}

	@Test
	void opensTheSavedBackpackForOps() {
		startServer();
		// "op" makes hasPermission true for alice; "close" fires the InventoryCloseEvent that
		// stores her slots.
		run("op alice", "alice /bp " + OPEN, "alice put 2 STONE 5", "alice close");
		assertEquals(List.of("[alice] inventory \u00a76Pack, 18 slots", "[alice] slot 2: STONE x 5", "[alice] " + message("&aOpened")),
				run("alice /bp " + OPEN));
		// bob is never opped, so he has no permission and only the refusal message is printed.
		assertEquals(List.of("[bob] " + message("&cNo")), run("bob /bp " + OPEN));
	}

	@Test
	void closingSavesEachSlotOfThatPlayer() throws IOException {
		startServer();
		run("op alice", "alice /bp " + OPEN, "alice put 0 STONE 1", "alice put 4 DIRT 2", "alice close");
		assertEquals("DIRT x 2", BP.bp.get("alice")[4].toString());
		YamlConfiguration data = YamlConfiguration.loadConfiguration(dataFile());
		// Each slot is stored under the player's name, SLOT, then the slot index.
		assertEquals("STONE x 1", data.getItemStack("alice" + SLOT + 0).toString());
		assertEquals("DIRT x 2", data.getItemStack("alice" + SLOT + 4).toString());

		// An amount of 0 makes Server.run put null in slot 0, and the assertion after it expects
		// that slot's key to be gone from the data file after closing.
		run("alice /bp " + OPEN, "alice put 0 STONE 0", "alice close");
		data = YamlConfiguration.loadConfiguration(dataFile());
		assertNull(data.getItemStack("alice" + SLOT + 0));
		assertEquals("DIRT x 2", data.getItemStack("alice" + SLOT + 4).toString());

		// An inventory with another title must not be stored as a backpack.
		server.player("carol").openInventory(Bukkit.createInventory(null, 9, "Chest"));
		run("carol put 0 STONE 1", "carol close");
		assertFalse(BP.bp.containsKey("carol"));
		// dave's inventory gets a title built separately from the same text, so the plug-in must
		// compare titles by content, not by identity.
		server.player("dave").openInventory(Bukkit.createInventory(null, 9, ChatColor.translateAlternateColorCodes('&', "&6Pack")));
		run("dave put 0 STONE 1", "dave close");
		assertTrue(BP.bp.containsKey("dave"), "an equal title held in another string");
		String saved = Files.readString(dataFile().toPath());
		assertFalse(saved.contains("carol"));

		// A second server loads the plug-in again; its player map is new, so alice has to be opped
		// once more.
		startServer();
		assertEquals(saved, Files.readString(dataFile().toPath()), "a second enable leaves the data file as it is");
		assertTrue(run("op alice", "alice /bp " + OPEN).contains("[alice] slot 4: DIRT x 2"));
	}

	@Test
	void reloadReadsTheOwnersConfigAgain() throws IOException {
		startServer();
		// The new text is written after start-up, so it appears only if the reload command reads
		// the file again.
		writeConfig(RELOADED_KEY, "&bAgain");
		assertEquals(List.of("[alice] " + message("&bAgain")), run("op alice", "alice /bp " + RELOAD));
		// Exactly one listener means reloading must not register the plug-in's listener a second
		// time.
		assertEquals(1, server.getPluginManager().listeners.get(BP.getPlugin()).size());
		assertEquals(List.of("[bob] " + message("&cNo")), run("bob /bp " + RELOAD));
	}

	@Test
	void noArgumentsGiveBothHelpMessages() {
		startServer();
		// alice is not opped on this fresh server, yet both help lines are expected.
		assertEquals(List.of("[alice] " + message("Help one"), "[alice] " + message("Help two")), run("alice /bp"));
	}

	@Test
	void theConsoleIsToldThatPlayersOnlyUseIt() {
		startServer();
		assertEquals(List.of("[console] " + message(PLAYERS_ONLY)), run("console /bp"));
	}

	@Test
	void switchedOffTheHostGivesTheUsage() throws IOException {
		// With the switch off the command is expected to return false, so dispatch prints the
		// usage with <command> replaced, here "/bp".
		writeConfig(SWITCH_KEY, false);
		startServer();
		assertEquals(List.of("[alice] /bp"), run("op alice", "alice /bp " + OPEN));
	}
}

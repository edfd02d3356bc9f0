package me.Elvario.AlternativeStart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in as the stand-in server loads it from target/classes and its plugin.yml, with
 * the data folder in a temporary folder.
 */
class AlternativeStartTest {

	/**
	 * Items pattern with the damage values left open.
	 */
	private static final String ITEMS = "\\[WOOD x 10, POTION x 1 \\(damage \\d+\\), RED_ROSE x 2 \\(damage \\d\\)]";
	/**
	 * Includes the logger's "[INFO] " prefix, so it can be matched against whole output lines.
	 */
	private static final String MESSAGE = "[INFO] \u00a7eA stranger appears in the world";

	@TempDir
	File dir;
	private Server server;

	/** Writes the given paths and values as the user's config.yml, when any, then starts the server. */
	private void start(Object... settings) throws Exception {
		if (settings.length > 0) {
			FileConfiguration config = new FileConfiguration();
			for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
			config.save(configFile());
		}
		server = new Server(new File("target/classes"), dir);
	}

	private File configFile() {
		return new File(dir, "AlternativeStart/config.yml");
	}

	/** Runs the console lines and returns what they printed. */
	private List<String> run(String... lines) throws Exception {
		int from = server.output.size();
		for (String line : lines) server.line(line);
		return new ArrayList<>(server.output.subList(from, server.output.size()));
	}

	private static long count(List<String> output, String part) {
		return output.stream().filter(line -> line.contains(part)).count();
	}

	private static boolean near(Location at, double x, double z, int radius) {
		return Math.abs(at.getX() - x) <= radius && Math.abs(at.getZ() - z) <= radius;
	}

	@Test
	void enableWritesMissingSectionsAndLogsTheSettings() throws Exception {
		start();
		FileConfiguration config = FileConfiguration.load(configFile());
		assertTrue(config.options().header().startsWith("Welcome to the Alternative start configuration."));
		assertEquals(false, config.get("Spawn locations.Only on start"));
		assertEquals(4, config.get("Spawn locations.Location method"));
		assertEquals(200, config.get("Spawn locations.Radius"));
		assertEquals(false, config.get("Spawn items.Only on start"));
		assertTrue(config.getString("Spawn items.Items").matches(ITEMS));
		assertEquals(List.of("Spawn only on start: false", "Spawn method: 4", "Spawn radius: 200", "Items only on start: false"),
				server.output.subList(1, 5).stream().map(line -> line.substring(26)).toList());
		assertTrue(server.output.get(5).substring(26).matches("Items: " + ITEMS));
		assertEquals(List.of("[INFO] /as test"), run("as"));
	}

	@Test
	void aUsersExistingSectionIsLeftAsItIs() throws Exception {
		start("Spawn locations.Location method", 2);
		FileConfiguration config = FileConfiguration.load(configFile());
		// getKeys(true) lists nested keys as well, so the user's section must hold only Location
		// method, with no defaults added into it.
		assertEquals(Set.of("Location method"), config.getConfigurationSection("Spawn locations").getKeys(true));
		// The file written by start has no header, and the plug-in is expected not to add one.
		assertNull(config.options().header());
		assertTrue(config.getString("Spawn items.Items").matches(ITEMS));
	}

	@Test
	void firstJoinGetsLocationItemsAndMessageAndAReturningPlayerNothing() throws Exception {
		start();
		List<String> output = run("join Alex");
		Player alex = server.player("Alex");
		Location moved = alex.getLocation();
		// A radius of 0 makes near() an exact x 0, z 0 test. The player is also expected to stay
		// at surface height 64.
		assertTrue(!near(moved, 0, 0, 0) && moved.getY() == 64);
		assertTrue(alex.getInventory().toString().matches(ITEMS));
		assertTrue(output.contains(MESSAGE));
		// One CLOUD particle with count 1.
		assertEquals(1, count(output, "Particle CLOUD x1"));

		output = run("quit Alex", "join Alex");
		assertEquals(moved.toString(), alex.getLocation().toString());
		assertTrue(alex.getInventory().toString().matches(ITEMS));
		assertEquals(0, count(output, MESSAGE));
		// A returning player still gets the one particle, but no message.
		assertEquals(1, count(output, "Particle CLOUD x1"));
	}

	@Test
	void respawnGetsLocationAndItemsButABedRespawnIsLeftAlone() throws Exception {
		start();
		run("join Alex");
		Player alex = server.player("Alex");
		List<String> output = run("die Alex");
		assertTrue(!near(alex.getLocation(), 0, 0, 0));
		assertTrue(alex.getInventory().toString().matches(ITEMS));
		assertEquals(1, count(output, "Particle CLOUD x1"));

		Location before = alex.getLocation();
		output = run("die Alex bed");
		// For a bed death the server respawns at the current spot, so the location is unchanged
		// and the inventory stays as die() emptied it.
		assertEquals(before.toString(), alex.getLocation().toString());
		assertEquals("[]", alex.getInventory().toString());
		assertEquals(0, count(output, "Particle"));
	}

	@Test
	void onlyOnStartKeepsTheRespawnLocationOrItems() throws Exception {
		start("Spawn locations.Only on start", true);
		run("join Alex", "die Alex");
		// With location Only on start set, a death leaves the player at the server's spawn.
		assertEquals("(0.0, 64.0, 0.0)", server.player("Alex").getLocation().toString());
		assertEquals("[]", server.player("Alex").getInventory().toString());

		// A fresh server with a one-stack item list and items Only on start set.
		start("Spawn items.Only on start", true, "Spawn items.Items", List.of(new ItemStack(Material.WOOD, 10)));
		run("join Alex", "die Alex");
		assertTrue(!near(server.player("Alex").getLocation(), 0, 0, 0));
		assertEquals("[]", server.player("Alex").getInventory().toString());
	}

	@Test
	void asTestMovesAnOperatorOrTheTester() throws Exception {
		start("Spawn locations.Location method", 2, "Spawn locations.Radius", 10);
		// The loop's second pass opps Alex again, but ExampleTester is never opped and is still
		// expected to be allowed.
		for (String tester : List.of("Alex", "ExampleTester")) {
			run("op Alex", "join " + tester);
			// Starting from (1000, 64, 1000) shows that method 2 moved the tester back near the
			// spawn.
			server.player(tester).teleport(new Location(server.getWorlds().get(0), 1000, 64, 1000));
			List<String> output = run("cmd " + tester + " as test");
			assertTrue(output.contains("[INFO] [AS] " + tester + " is testing the respawn feature..."));
			assertTrue(near(server.player(tester).getLocation(), 0, 0, 10));
		}
	}

	@Test
	void asTestRefusesOthersAndShowsTheUsage() throws Exception {
		start();
		String refused = "[INFO] [AS] A player must use this command!";
		run("join Bob");
		assertEquals(List.of(refused, "[INFO] [to Bob] /as test"), run("cmd Bob as test"));
		assertEquals(List.of(refused, "[INFO] /as test"), run("as test"));
		assertEquals(List.of("[INFO] /as test", "[INFO] /as test"), run("as", "as other"));
	}

	/** With Alex, an operator, at (1000, 64, 1000) and Bob at the spawn, where 100 runs of as test put Alex. */
	private List<Location> asTestLocations(int method, int radius) throws Exception {
		start("Spawn locations.Location method", method, "Spawn locations.Radius", radius);
		run("op Alex", "join Alex", "join Bob");
		// Bob's first join may have moved him, so he is put back at the spawn to serve as a fixed
		// centre.
		server.player("Bob").teleport(new Location(server.getWorlds().get(0), 0, 64, 0));
		List<Location> locations = new ArrayList<>();
		for (int i = 0; i < 100; i++) {
			server.player("Alex").teleport(new Location(server.getWorlds().get(0), 1000, 64, 1000));
			run("cmd Alex as test");
			locations.add(server.player("Alex").getLocation());
		}
		return locations;
	}

	@Test
	void eachLocationMethodPlacesAroundItsCentre() throws Exception {
		List<Location> aroundPlayers = asTestLocations(1, 10);
		assertTrue(aroundPlayers.stream().allMatch(at -> near(at, 0, 0, 10) || near(at, 1000, 1000, 10)));
		assertTrue(aroundPlayers.stream().anyMatch(at -> near(at, 0, 0, 10)) && aroundPlayers.stream().anyMatch(at -> near(at, 1000, 1000, 10)));
		assertTrue(asTestLocations(2, 10).stream().allMatch(at -> near(at, 0, 0, 10)));
		// One block in from a chunk's corner on both axes.
		assertTrue(asTestLocations(3, 10).stream().allMatch(at -> Math.floorMod((int) at.getX(), 16) == 1 && Math.floorMod((int) at.getZ(), 16) == 1));

		// Method 4 is expected to log each of the three placements named below across 100 runs.
		// Only this server's output is searched.
		asTestLocations(4, 10);
		for (String method : List.of("around Bob", "around the spawn", "to a loaded chunk"))
			assertTrue(count(server.output, "[AS] Teleporting Alex " + method) > 0, method);
	}
}

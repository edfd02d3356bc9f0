package me.Elvario.AlternativeStart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plug-in as the stand-in server loads it from target/classes and its plugin.yml, with
 * the data folder in a temporary folder.
 */
class AlternativeStartTest {

    /**
     * The four step names, spelt as the config section names, so steps() and stepsWithout() can be
     * compared as sets.
     */
    private static final List<String> STEPS = List.of("Spawn locations", "Spawn items", "Spawn stats", "Spawn mobs");
    /**
     * The section sign plus e is what the ChatColor.YELLOW stub prints, so this is the first-join
     * message as it appears with its colour code.
     */
    private static final String MESSAGE = "\u00a7eA stranger appears in the world";

    /**
     * JUnit makes one folder per test method, so every start() within one test reuses it and a
     * later start overwrites the same config.yml.
     */
    @TempDir
    File dir;
    /**
     * Replaced by each start(); the Server constructor also points Bukkit at the newest one.
     */
    private Server server;

    /** Writes the given paths and values as the user's config.yml, when any, then starts the server. */
    private void start(Object... settings) throws Exception {
        // With no settings, no file is written, so the plug-in meets an empty data folder and
        // writes its own defaults. Settings must come in path/value pairs; an odd count fails on
        // settings[i + 1].
        if (settings.length > 0) {
            FileConfiguration config = new FileConfiguration();
            for (int i = 0; i < settings.length; i += 2) config.set((String) settings[i], settings[i + 1]);
            config.save(configFile());
        }
        // Constructing the Server enables the plug-in, so the config has to be on disk before this
        // line.
        server = new Server(new File("target/classes"), dir);
    }

    private File configFile() {
        return new File(dir, "AlternativeStart/config.yml");
    }

    /** Runs the console lines and returns what they printed. */
    private List<String> run(String... lines) throws Exception {
        // The output size is taken first so that only the lines these commands print are returned.
        // The sublist is copied because it is a view of output, which keeps growing afterwards.
        int from = server.output.size();
        // Server.line runs one scheduler tick after each line, so tasks the plug-in schedules for
        // the next tick have run before the next line.
        for (String line : lines) server.line(line);
        return new ArrayList<>(server.output.subList(from, server.output.size()));
    }

    private static long count(List<String> output, String part) {
        // Matches by substring, so a part without the "[INFO] " prefix still counts.
        return output.stream().filter(line -> line.contains(part)).count();
    }

    private List<LivingEntity> mobs() {
        // The World stub returns a new list, so removeIf drops the players from this copy only,
        // not from the world.
        List<LivingEntity> mobs = server.getWorlds().get(0).getLivingEntities();
        mobs.removeIf(entity -> entity instanceof Player);
        return mobs;
    }

    /**
     * Which start steps a player alone on the server has got: moved off the spawn, items, stats,
     * mobs.
     */
    private Set<String> steps(String name) {
        Player player = server.player(name);
        Location at = player.getLocation();
        Set<String> steps = new TreeSet<>();
        // Compares against (0, y, 0) with the player's own y, so only horizontal movement counts.
        // For example, a player at (5, 60, 3) is about 5.83 blocks out and counts as not moved.
        if (at.distance(new Location(at.getWorld(), 0, at.getY(), 0)) > 6) steps.add("Spawn locations");
        // An empty inventory prints as "[]".
        if (!player.getInventory().toString().equals("[]")) steps.add("Spawn items");
        // Matches the default Spawn stats, Health 4 and Level 1, so this check holds only while a
        // test leaves those defaults alone.
        if (player.health == 4 && player.level == 1) steps.add("Spawn stats");
        // Every non-player entity counts, which is why this only holds for a player alone on the
        // server with no earlier mobs.
        if (!mobs().isEmpty()) steps.add("Spawn mobs");
        return steps;
    }

    private static Set<String> stepsWithout(String flag) {
        // For "Use message", which is not one of STEPS, nothing is removed and all four steps are
        // expected.
        Set<String> steps = new TreeSet<>(STEPS);
        steps.remove(flag);
        return steps;
    }

    /**
     * With Alex, an operator, at (1000, 64, 1000) and Bob at the spawn, where 20 runs of as test
     * put Alex; the cave spawn Modifier is 1.
     */
    private List<Location> asTestLocations(int method, int radius, String caveUse) throws Exception {
        // First-join locations and mobs are off, so joining leaves Alex and Bob at the spawn with
        // no mobs around.
        start("Spawn locations.Location methods", List.of(method), "Spawn locations.Radius", radius, "Spawn locations.Cave spawns.Use", caveUse,
                "Spawn locations.Cave spawns.Modifier", 1, "First join.Spawn locations", false, "First join.Spawn mobs", false);
        // Alex is opped before he runs as test. Bob stays at (0, 64, 0), which gives location
        // method 1 a second player to centre on besides Alex at (1000, 1000).
        run("op Alex", "join Alex", "join Bob");
        List<Location> locations = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            // Alex goes back to the same start before every run; without this, a method centred on
            // him would drift from run to run.
            server.player("Alex").teleport(new Location(server.getWorlds().get(0), 1000, 64, 1000));
            run("cmd Alex as test");
            locations.add(server.player("Alex").getLocation());
        }
        return locations;
    }

    /**
     * This is a square test with inclusive bounds, not a circle. For example, (1010, 64, 990) is
     * within 10 of (1000, 1000).
     */
    private static boolean near(Location at, double x, double z, int radius) {
        return Math.abs(at.getX() - x) <= radius && Math.abs(at.getZ() - z) <= radius;
    }

    @Test
    void enableWritesEveryDefaultAndBindsAs() throws Exception {
        // Started without settings, so every checked value is one the plug-in wrote itself.
        start();
        FileConfiguration config = FileConfiguration.load(configFile());
        assertTrue(config.options().header().startsWith("Welcome to the Alternative start configuration."));
        String[] defaults = {"Spawn locations.Location methods", "[1, 2, 3, 4]", "Spawn locations.Radius", "200",
                "Spawn locations.Cave spawns.Use", "random", "Spawn locations.Cave spawns.Modifier", "0",
                "Spawn stats.Health", "4", "Spawn stats.Hunger", "20", "Spawn stats.Level", "1",
                "Spawn stats.PotionEffects", "[REGENERATION for 600 ticks, amplifier 0]", "Spawn mobs.Mobs", "[PIG, HORSE]",
                "First join.Message", "A stranger appears in the world", "First join.Use message", "true",
                "First join.Spawn locations", "true", "First join.Spawn items", "true", "First join.Spawn stats", "true",
                "First join.Spawn mobs", "true", "Respawn.Spawn locations", "true", "Respawn.Spawn items", "true",
                "Respawn.Spawn stats", "true", "Respawn.Spawn mobs", "false"};
        // The third argument names the path in a failure message.
        for (int i = 0; i < defaults.length; i += 2) assertEquals(defaults[i + 1], config.getString(defaults[i]), defaults[i]);
        // The damage values are matched by pattern rather than fixed numbers.
        assertTrue(config.getString("Spawn items.Items").matches("\\[WOOD x 10, POTION x 1 \\(damage \\d+\\), RED_ROSE x 2 \\(damage \\d\\)]"));
        assertTrue(server.output.contains("[INFO] [AlternativeStart] Added section Spawn locations.Cave spawns"));
        assertTrue(server.output.contains("[INFO] [AlternativeStart] Added option Spawn stats.Health: 4"));
        assertTrue(server.output.contains("[INFO] [AlternativeStart] Reloaded config"));
        // A bare "as" makes the command return false, so dispatch prints the usage with <command>
        // replaced by "as".
        assertEquals(List.of("[INFO] /as test"), run("as"));
    }

    @Test
    void laterEnableKeepsChangedValuesAddsMissingKeysAndRemovesUnknownOnes() throws Exception {
        // Radius 50 is a changed value. "Old option" and "Extra.Key" are unknown keys that the
        // plug-in should drop.
        start("Spawn locations.Radius", 50, "Spawn locations.Old option", true, "Extra.Key", 1);
        FileConfiguration config = FileConfiguration.load(configFile());
        assertEquals(50, config.getInt("Spawn locations.Radius"));
        assertEquals(List.of(1, 2, 3, 4), config.getList("Spawn locations.Location methods"));
        assertEquals(null, config.get("Spawn locations.Old option"));
        assertEquals(null, config.getConfigurationSection("Extra"));
        // A whole unknown section such as Extra is removed and logged under its own name, not key
        // by key.
        assertTrue(server.output.containsAll(List.of("[INFO] [AlternativeStart] Removed option Spawn locations.Old option",
                "[INFO] [AlternativeStart] Removed option Extra", "[INFO] [AlternativeStart] Reloaded config")));
    }

    @Test
    void firstJoinGetsTheStartPackageAndAReturningPlayerNothing() throws Exception {
        start();
        List<String> output = run("join Alex");
        Player alex = server.player("Alex");
        Location moved = alex.getLocation();
        // The spawn is at x 0, z 0, so any change in x or z means the player was moved.
        assertTrue(moved.getX() != 0 || moved.getZ() != 0);
        assertTrue(alex.getInventory().toString().startsWith("[WOOD x 10, POTION x 1"));
        assertTrue(output.contains("[INFO] " + MESSAGE));
        // The first word of a mob's text is its type. The expected order, PIG then HORSE, is the
        // default Spawn mobs list.
        assertEquals(List.of("PIG", "HORSE"), mobs().stream().map(mob -> mob.toString().split(" ")[0]).toList());
        assertTrue(mobs().stream().allMatch(mob -> mob.getLocation().distance(moved) < 6));
        assertEquals("4.0 20 1 [REGENERATION for 600 ticks, amplifier 0]", alex.health + " " + alex.food + " " + alex.level + " " + alex.effects);
        assertEquals(4, count(output, "Particle CLOUD"));

        String inventory = alex.getInventory().toString();
        // Quit only takes Alex out of the world's entities. server.player keeps the same Player
        // object, so his location and inventory carry over, and he rejoins as having played
        // before.
        output = run("quit Alex", "join Alex");
        assertEquals(moved.toString(), alex.getLocation().toString());
        assertEquals(inventory, alex.getInventory().toString());
        // Still the two mobs from the first join, so none were spawned on return.
        assertEquals(2, mobs().size());
        assertEquals(0, count(output, MESSAGE));
        assertEquals(4, count(output, "Particle CLOUD"));
    }

    @Test
    void eachFirstJoinFlagTurnsItsStepOff() throws Exception {
        for (String flag : List.of("Spawn locations", "Spawn items", "Spawn stats", "Spawn mobs", "Use message")) {
            // Radius 10000 lets the 6-block check in steps() tell a moved player from one left at
            // the spawn.
            start("Spawn locations.Radius", 10000, "First join." + flag, false);
            List<String> output = run("join Alex");
            assertEquals(stepsWithout(flag), steps("Alex"), flag);
            // Turning off any flag other than "Use message" still prints the message once.
            assertEquals(flag.equals("Use message") ? 0 : 1, count(output, MESSAGE), flag);
        }
    }

    @Test
    void respawnGetsTheRespawnStepsButABedRespawnIsLeftAlone() throws Exception {
        start();
        run("join Alex");
        Player alex = server.player("Alex");
        List<String> output = run("die Alex");
        Location respawned = alex.getLocation();
        assertTrue(respawned.getX() != 0 || respawned.getZ() != 0);
        assertTrue(alex.getInventory().toString().startsWith("[WOOD x 10, POTION x 1"));
        assertEquals("4.0 1", alex.health + " " + alex.level);
        // Respawn.Spawn mobs defaults to false, so these are the two mobs from the first join.
        assertEquals(2, mobs().size());
        assertEquals(4, count(output, "Particle CLOUD"));

        // For a bed death the server passes the player's current spot as the respawn and marks it
        // as a bed spawn. What remains afterwards is the empty inventory, health 20 and level 0
        // that die() set.
        output = run("die Alex bed");
        assertEquals(respawned.toString(), alex.getLocation().toString());
        assertEquals("[] 20.0 0", alex.getInventory() + " " + alex.health + " " + alex.level);
        assertEquals(0, count(output, "Particle CLOUD"));
    }

    @Test
    void respawnMobsLeaveTheChosenLocationWhereItIs() throws Exception {
        // ExampleAdmin is never opped, yet as test is expected to run for it here just as a death
        // does.
        for (String line : List.of("die ExampleAdmin", "cmd ExampleAdmin as test")) {
            // Method 2 with radius 0 and no caves keeps the chosen spot at the spawn, so any shift
            // away from (0, 64, 0) would come from the mob step.
            start("Spawn locations.Location methods", List.of(2), "Spawn locations.Radius", 0, "Spawn locations.Cave spawns.Use", "never",
                    "First join.Spawn mobs", false, "Respawn.Spawn mobs", true);
            run("join ExampleAdmin", line);
            assertEquals("(0.0, 64.0, 0.0) 2", server.player("ExampleAdmin").getLocation() + " " + mobs().size(), line);
        }
    }

    @Test
    void eachRespawnFlagTurnsItsStepOffForARespawnAndForAsTest() throws Exception {
        for (String flag : STEPS) {
            for (String line : List.of("die ExampleAdmin", "cmd ExampleAdmin as test")) {
                // With every first-join step off, the join leaves the player untouched. Respawn
                // mobs are turned on so that all steps but the flagged one are active.
                start("Spawn locations.Radius", 10000, "First join.Spawn locations", false, "First join.Spawn items", false,
                        "First join.Spawn stats", false, "First join.Spawn mobs", false, "Respawn.Spawn mobs", true, "Respawn." + flag, false);
                run("join ExampleAdmin", line);
                assertEquals(stepsWithout(flag), steps("ExampleAdmin"), flag + ", " + line);
            }
        }
    }

    @Test
    void asTestGivesAnOperatorTheRespawnStepsAtOnce() throws Exception {
        start("Spawn locations.Radius", 10000, "First join.Spawn locations", false, "First join.Spawn items", false,
                "First join.Spawn stats", false, "First join.Spawn mobs", false);
        List<String> output = run("op Alex", "join Alex", "cmd Alex as test");
        assertTrue(output.contains("[INFO] [AS] Alex is testing the respawn feature..."));
        // Respawn.Spawn mobs defaults to false, so as test gives every step but mobs.
        assertEquals(stepsWithout("Spawn mobs"), steps("Alex"));
        // No usage line means the command's execute returned true.
        assertEquals(0, count(output, "/as test"));
    }

    @Test
    void asTestRefusesOthersAndShowsTheUsage() throws Exception {
        start();
        String refused = "[INFO] [AS] A player must use this command!";
        run("join Bob");
        assertEquals(List.of(refused, "[INFO] [to Bob] /as test"), run("cmd Bob as test"));
        // The console is refused as well: it counts as an operator but is not a player.
        assertEquals(List.of(refused, "[INFO] /as test"), run("as test"));
        // An unknown subcommand also falls back to the usage.
        assertEquals(List.of("[INFO] /as test", "[INFO] /as test"), run("as", "as other"));
    }

    @Test
    void eachLocationMethodPlacesAroundItsCentre() throws Exception {
        // Method 2 centres on the spawn, and method 4 on the player's own spot at (1000, 1000).
        assertTrue(asTestLocations(2, 10, "never").stream().allMatch(at -> near(at, 0, 0, 10)));
        assertTrue(asTestLocations(4, 10, "never").stream().allMatch(at -> near(at, 1000, 1000, 10)));
        List<Location> aroundPlayers = asTestLocations(1, 10, "never");
        assertTrue(aroundPlayers.stream().allMatch(at -> near(at, 0, 0, 10) || near(at, 1000, 1000, 10)));
        // Method 1 is expected to use both players' spots across the 20 runs.
        assertTrue(aroundPlayers.stream().anyMatch(at -> near(at, 0, 0, 10)) && aroundPlayers.stream().anyMatch(at -> near(at, 1000, 1000, 10)));
        // One block in from a loaded chunk's corner, and spread wider when the radius is over 160.
        assertTrue(asTestLocations(3, 10, "never").stream().allMatch(at -> Math.floorMod((int) at.getX(), 16) == 1 && Math.floorMod((int) at.getZ(), 16) == 1));
        // With radius 400, over 160, some spots are expected off the one-block-in offset.
        assertTrue(asTestLocations(3, 400, "never").stream().anyMatch(at -> Math.floorMod((int) at.getX(), 16) != 1));

        // No method 7 exists, but each of the 20 runs still returns a location. server.output
        // belongs to the server started by that call, so the count is 20 warnings, one per run.
        assertEquals(20, asTestLocations(7, 10, "never").size());
        assertEquals(20, count(server.output, "[WARNING] [AlternativeStart] An unavailable spawning method was attempted to be used"));
    }

    /**
     * Collapses the 20 runs into their distinct heights.
     */
    private Set<Double> heights(String caveUse) throws Exception {
        Set<Double> heights = new TreeSet<>();
        asTestLocations(2, 10, caveUse).forEach(at -> heights.add(at.getY()));
        return heights;
    }

    @Test
    void caveSpawnsStartTwiceModifierPlusOneBlocksUnderTheSurface() throws Exception {
        // Each of these spellings counts as always. The flat world's top solid block is y 63, and
        // 64 is the first empty block above it, so 60 is 63 minus 3, where 3 is 2 × Modifier 1 +
        // 1.
        for (String always : List.of("yes", "Always", "true")) assertEquals(Set.of(60.0), heights(always), always);
        // With random, both the cave height and the surface height are expected across the 20
        // runs.
        assertEquals(Set.of(60.0, 64.0), heights("random"));
        assertEquals(Set.of(64.0), heights("never"));
    }
}

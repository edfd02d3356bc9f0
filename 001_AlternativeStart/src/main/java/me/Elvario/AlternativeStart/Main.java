/*
 * Plugin entry point. On enable it writes a header and any missing config defaults, deletes config
 * paths it does not register, and saves. It then builds the event listener from the finished
 * config and wires it to events and to the "as" command. It also holds the random helpers and
 * random-player picker the listener uses.
 */
package me.Elvario.AlternativeStart;

import java.util.ArrayList;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Main extends JavaPlugin {

    /**
     * Built in onEnable once the config is written, so that it reads the defaults.
     */
    private EventListener el;
    /**
     * Every section and key registered during onEnable. cleanConfig deletes any config path not in
     * this list.
     */
    private ArrayList<String> configSet = new ArrayList<String>();
    /**
     * Set only when a missing default was written, so the config is reloaded after saving.
     */
    private boolean reloadConfig = false;

    public void onEnable() {

        setConfigHeader();
        String lSection = "Spawn locations";
        setConfigSection(lSection);
        // The default method list enables all four location finders with equal weight.
        setConfigDefault(lSection + ".Location methods", new int[]{1, 2, 3, 4});
        setConfigDefault(lSection + ".Radius", 200);
        setConfigSection(lSection + ".Cave spawns");
        setConfigDefault(lSection + ".Cave spawns.Use", "random");
        setConfigDefault(lSection + ".Cave spawns.Modifier", 0);

        String iSection = "Spawn items";
        setConfigSection(iSection);

        ArrayList<ItemStack> itemList = new ArrayList<ItemStack>();
        itemList.add(new ItemStack(Material.WOOD, 10));
        // The potion and flower data values are drawn at random when the default is first written;
        // after that, the stored value is kept.
        itemList.add(new ItemStack(Material.POTION, 1, (byte) randInt(1, 10)));
        itemList.add(new ItemStack(Material.RED_ROSE, 2, (byte) randInt(1, 8)));

        setConfigDefault(iSection + ".Items", itemList);

        String sSection = "Spawn stats";
        setConfigSection(sSection);
        setConfigDefault(sSection + ".Health", 4);
        setConfigDefault(sSection + ".Hunger", 20);
        setConfigDefault(sSection + ".Level", 1);
        setConfigDefault(sSection + ".PotionEffects", new PotionEffect[]{new PotionEffect(PotionEffectType.REGENERATION, 600, 0, false, true)});
        String mSection = "Spawn mobs";
        setConfigSection(mSection);
        setConfigDefault(mSection + ".Mobs", new String[]{"PIG", "HORSE"});
        String fjSection = "First join";
        setConfigSection(fjSection);
        setConfigDefault(fjSection + ".Message", "A stranger appears in the world");
        setConfigDefault(fjSection + ".Use message", true);
        setConfigDefault(fjSection + ".Spawn locations", true);
        setConfigDefault(fjSection + ".Spawn items", true);
        setConfigDefault(fjSection + ".Spawn stats", true);
        setConfigDefault(fjSection + ".Spawn mobs", true);
        String rSection = "Respawn";
        setConfigSection(rSection);
        setConfigDefault(rSection + ".Spawn locations", true);
        setConfigDefault(rSection + ".Spawn items", true);
        setConfigDefault(rSection + ".Spawn stats", true);
        setConfigDefault(rSection + ".Spawn mobs", false);

        //cleanup/refresh/save/reload config
        //and register commands
        cleanConfig(configSet);
        configSet.clear();
        getConfig().options().copyDefaults();
        saveConfig();
        if (reloadConfig) {
            reloadConfig();
            getLogger().info("Reloaded config");
        }
        el = new EventListener(this);
        getServer().getPluginManager().registerEvents(el, this);
        getCommand("as").setExecutor(new CommandTestRespawn(el));
    }

    /**
     * Returns a uniform int in [min, max], inclusive at both ends: randInt(1, 10) is nextInt(10) +
     * 1, giving 1 to 10.
     */
    static int randInt(int min, int max) {

        Random rand = new Random();
        return rand.nextInt(max - min + 1) + min;
    }

    /**
     * Returns a double in [min, max): randDouble(0, 4) can reach any value up to but not including
     * 4.
     */
    static double randDouble(double min, double max) {

        Random rand = new Random();
        return min + (max - min) * rand.nextDouble();
    }

    /**
     * Collects every online player across all worlds, including escapePlayer itself, and picks one
     * uniformly. escapePlayer is returned only when no world has players.
     */
    static Player getRandomPlayer(Player escapePlayer) {

        ArrayList<Player> players = new ArrayList<>();

        for (World world : Bukkit.getServer().getWorlds()) {
            for (Player player : world.getPlayers()) {
                players.add(player);
                Bukkit.getLogger().info("Adding " + player + " to " + players);
            }
        }
        if (!players.isEmpty()) {

            return players.get(randInt(0, players.size() - 1));
        } else return escapePlayer;
    }

    /**
     * Writes the value only when the key is absent, so existing settings survive. Either way the
     * key is recorded so cleanConfig keeps it.
     */
    private void setConfigDefault(String key, Object value) {

        if (getConfig().get(key) == null) {
            getConfig().set(key, value);
            reloadConfig = true;
            getLogger().info("Added option " + key + ": " + value.toString());
        }
        configSet.add(key);
    }

    /**
     * Creates the section if it is missing and records its path. Unlike setConfigDefault, it does
     * not request a reload.
     */
    private void setConfigSection(String key) {

        if (getConfig().getConfigurationSection(key) == null) {
            getConfig().createSection(key);
            getLogger().info("Added section " + key);
        }
        configSet.add(key);
    }

    /**
     * Sets the explanatory header only when the config has none, so an existing header is left
     * unchanged.
     */
    private void setConfigHeader() {

        if (getConfig().options().header() == null)
            getConfig().options().header("Welcome to the Alternative start configuration.\nHere's a short explanation of most of the options.\n\n" +
                    "Location Method 1: Spawn around a random online player within the radius.\n" +
                    "Location Method 2: Spawn around the world's spawn within the radius.\n" +
                    "Location Method 3: Spawn in a random loaded chunk.\n" +
                    "Location Method 4: Spawn around a random mob within the radius.\n" +
                    "Radius is in blocks.\n" +
                    "Cave spawn use: possibility to spawn undergrounds (yes/random/anything else = no).\n" +
                    "Cave spawn modifier: the higher the value the deeper undergrounds you may spawn.\n\n" +

                    "Health: the amount of HP you spawn with.\n" +
                    "Hunger: the food level you spawn with.\n" +
                    "Level: the (exp) level you spawn with.\n\n" +

                    "Mobs: the mobs that will spawn at the player's location (find all possible mobs at " +
                    "https://hub.spigotmc.org/javadocs/bukkit/org/bukkit/entity/EntityType.html).\n\n" +

                    "The rest of the options is whether or not to use any of the features.");
    }

    /**
     * getKeys(true) lists every nested path, so sections must be registered as well as keys. For
     * example, "Spawn locations.Cave spawns" needs its own entry, or it and its children are
     * removed.
     */
    private void cleanConfig(ArrayList<String> paths) {

        for (String option : getConfig().getKeys(true)) {
            if (!paths.contains(option)) {
                getConfig().set(option, null);
                getLogger().info("Removed option " + option);
            }
        }
    }

    public void onDisable() {

    }
}

/*
 * Plugin entry point. On enable it registers the shared listener, writes any missing default
 * config sections, saves the config and logs the settings. It then binds the "as" command to the
 * test executor, which uses the same listener. Its static helpers supply the random numbers and
 * the random player the listener relies on.
 */
package me.Elvario.AlternativeStart;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

	/**
	 * Created with the plugin instance and shared by the event registration and the test command,
	 * so both use the same picker.
	 */
	private EventListener el = new EventListener(this);
	
	public void onEnable() {
		this.getServer().getPluginManager().registerEvents(el, this);
		
		/*
		 *  Config
		 */
		String lSection = "Spawn locations";
		// Each section is written only when it is absent, so values edited in an existing config
		// survive restarts.
		if (this.getConfig().getConfigurationSection(lSection) == null) {
			this.getConfig().options().header("Welcome to the Alternative start configuration.\n\n\nOnly on start means it only happens when you log in for the first time, on false also when you respawn.\n\nLocation Method 1: Spawn around a random online player within the radius.\nLocation Method 2: Spawn around the world's spawn within the radius.\nLocation Method 3: Spawn in a random loaded chunk.\nAny other location method number will let it choose one randomly every time.\n\nRadius is in blocks.");
			this.getConfig().createSection(lSection);
			this.getConfig().set(lSection + ".Only on start", false);
			this.getConfig().set(lSection + ".Location method", 4);
			this.getConfig().set(lSection + ".Radius", 200);
		}
		String iSection = "Spawn items";
		if (this.getConfig().getConfigurationSection(iSection) == null) {
			this.getConfig().createSection(iSection);
			this.getConfig().set(iSection + ".Only on start", false);
			ArrayList<ItemStack> itemList = new ArrayList<ItemStack>();
			itemList.add(new ItemStack(Material.WOOD, 10));
			// The data values are randomized once, when the section is first created; after that
			// the stored items stay fixed.
			itemList.add(new ItemStack(Material.POTION, 1, (byte) randInt(1, 10)));
			itemList.add(new ItemStack(Material.RED_ROSE, 2, (byte) randInt(1, 8)));
			this.getConfig().set(iSection + ".Items", itemList);
		}
		
		this.getConfig().options().copyDefaults();
		this.saveConfig();
		
		getLogger().info("Spawn only on start: " + this.getConfig().get(lSection + ".Only on start"));
		getLogger().info("Spawn method: " + this.getConfig().get(lSection + ".Location method"));
		getLogger().info("Spawn radius: " + this.getConfig().get(lSection + ".Radius"));
		getLogger().info("Items only on start: " + this.getConfig().get(iSection + ".Only on start"));
		getLogger().info("Items: " + this.getConfig().get(iSection + ".Items"));
		
		/*
		 *  Test command
		 */
		this.getCommand("as").setExecutor(new CommandTestRespawn(this, el));
	}
	
	public void onDisable() {
		
	}
	
	/**
	 * Both bounds are inclusive: randInt(1, 10) is nextInt(10) + 1, giving 1 to 10.
	 */
	static int randInt(int min, int max) {
	    Random rand = new Random();
	    return rand.nextInt((max - min) + 1) + min;
	}


	/**
	 * Returns a value in [min, max), since nextDouble is always below 1.
	 */
	static double randDouble(double min, double max) {
	    Random rand = new Random();
		return min + ((max - min) * rand.nextDouble());
	}
	
	/**
	 * Collects players from every world and picks one with equal chance. The given player can
	 * itself be picked, and it is returned when nobody is online.
	 */
	static Player getRandomPlayer(Player escapePlayer) {
		List<Player> players = new ArrayList<Player>();
		for (World world : Bukkit.getServer().getWorlds()) {
			for (Player player : world.getPlayers()) {
				players.add(player);
				Bukkit.getLogger().info("Adding " + player + " to " + players);
			}
		}
	    if (!players.isEmpty()) return players.get(Main.randInt(0, players.size() - 1));
	    else return escapePlayer;
	}
}

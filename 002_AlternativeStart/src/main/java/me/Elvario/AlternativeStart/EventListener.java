/*
 * Moves players to a spawn spot picked from the plugin config when they join for the first time or
 * respawn without a bed, and gives them the configured items. The config's location method chooses
 * one of three pickers: around a random online player, around the world spawn, or in a loaded
 * chunk. Any other method value picks one of the three at random. pluginRespawnLoc is the single
 * entry point and is also used by the test command.
 */
package me.Elvario.AlternativeStart;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

class EventListener implements Listener {
	
	private Plugin plugin;
	/**
	 * Read only by the three pickers; when true, each starts two blocks below the surface and
	 * steps down while that block and the one above are solid and the one below is open.
	 */
	private boolean caveSpawn = false;
	
	EventListener(Plugin mainPlugin) {
		this.plugin = mainPlugin;
	}
	
	@EventHandler
	public void PlayerJoinEvent(PlayerJoinEvent e) {
		// New players only get the teleport, the spawn items and the custom join message; the
		// cloud particle below plays on every join.
		if (!e.getPlayer().hasPlayedBefore()) {

			if (pluginRespawnLoc(plugin, e.getPlayer()) != null) e.getPlayer().teleport(pluginRespawnLoc(plugin, e.getPlayer()));
			
			// Entries are stored as ItemStack objects in the config list, so each is cast back
			// before it is added; null entries are skipped.
			for (Object item : plugin.getConfig().getList("Spawn items.Items")) {
				if (item != null) e.getPlayer().getInventory().addItem((ItemStack) item);
			}
			e.setJoinMessage(ChatColor.YELLOW + "A stranger appears in the world");
		}
		e.getPlayer().getWorld().spawnParticle(Particle.CLOUD, e.getPlayer().getLocation(), 1);
	}

	@EventHandler
	public void PlayerRespawnEvent(PlayerRespawnEvent e) {
		if (!plugin.getConfig().getBoolean("Spawn locations.Only on start")) {  //Also when the player respawns.
			// Runs only when spawn locations also apply to respawns and the player has no bed.
			// Because the item step is nested here, respawn items need both "Only on start" flags
			// to be false.
			if (!e.isBedSpawn()) {
				Player player = e.getPlayer();

				e.setRespawnLocation(pluginRespawnLoc(plugin, player));
				
				if (!plugin.getConfig().getBoolean("Spawn items.Only on start")) {
					for (Object item : plugin.getConfig().getList("Spawn items.Items")) {
						if (item != null) player.getInventory().addItem((ItemStack) item);
					}
				}
				e.getRespawnLocation().getWorld().spawnParticle(Particle.CLOUD, e.getRespawnLocation(), 1);
			
			}
		}
	}
	
	Location pluginRespawnLoc(Plugin plugin, Player player) {
		switch (plugin.getConfig().getInt("Spawn locations.Location method")) {
			case 1:
				return teleportToRPlayer(player, plugin.getConfig().getInt("Spawn locations.Radius"));
			case 2:
				return teleportToSpawn(player, plugin.getConfig().getInt("Spawn locations.Radius"));
			case 3:
				return teleportToLoaded(player);
			default:
				// Any method number other than 1 to 3 (the default config writes 4) picks a picker
				// on each call; randInt(0,2) gives 0, 1 or 2 with equal chance.
				switch (Main.randInt(0,2)) {
					case 0:
						return teleportToRPlayer(player, plugin.getConfig().getInt("Spawn locations.Radius"));
					case 1:
						return teleportToSpawn(player, plugin.getConfig().getInt("Spawn locations.Radius"));
					default:			
						return teleportToLoaded(player);
				}
		}
		
	}
	
	private Location teleportToRPlayer(Player player, int radius) {
		double teleportX;
		double teleportZ;
		int teleportSurfaceY;
		Player teleportPlayer = Main.getRandomPlayer(player);
		Bukkit.getLogger().info("[AS] Teleporting " + player.getName() + " around " + teleportPlayer.getName());
		World world;
		if (teleportPlayer != null) world = teleportPlayer.getWorld();
		else if (plugin.getServer().getWorlds().get(0) != null) world = plugin.getServer().getWorlds().get(0);
		else world = player.getWorld();
		// With radius 200, randDouble(0, 400) - 200 gives an offset in [-200, 200) around the
		// chosen player's position.
		teleportX = teleportPlayer.getLocation().getX() + (Main.randDouble(0,radius*2)-radius);
		teleportZ = teleportPlayer.getLocation().getZ() + (Main.randDouble(0,radius*2)-radius);
		// Math.floor gives the block column, so X = -0.5 maps to column -1.
		teleportSurfaceY = world.getHighestBlockYAt((int) Math.floor(teleportX), (int) Math.floor(teleportZ));
		if (this.caveSpawn) {
			teleportSurfaceY -= 2;
			while (!world.getBlockAt((int) teleportX, teleportSurfaceY, (int) teleportZ).isEmpty() && !world.getBlockAt((int) teleportX, teleportSurfaceY+1, (int) teleportZ).isEmpty() && world.getBlockAt((int) teleportX, teleportSurfaceY-1, (int) teleportZ).isEmpty()) {
				if (--teleportSurfaceY < 1) teleportToRPlayer(player,  radius);
			}
		}
		return new Location(world, teleportX, teleportSurfaceY, teleportZ);
	}
	
	private Location teleportToSpawn(Player player, int radius) {
		double teleportX;
		double teleportZ;
		int teleportSurfaceY;
		Bukkit.getLogger().info("[AS] Teleporting " + player.getName() + " around the spawn");
		World world;
		if (plugin.getServer().getWorlds().get(0) != null) world = plugin.getServer().getWorlds().get(0);
		else world = player.getWorld();
		// These offsets are relative to the world spawn, not absolute coordinates, because they
		// are added to the spawn location below.
		teleportX = Main.randDouble(0, radius*2)-radius;
		teleportZ = Main.randDouble(0, radius*2)-radius;
		teleportSurfaceY = world.getHighestBlockYAt(world.getSpawnLocation().add(teleportX, 0, teleportZ));
		if (this.caveSpawn) {
			teleportSurfaceY -= 2;
			while (!world.getBlockAt((int) teleportX, teleportSurfaceY, (int) teleportZ).isEmpty() && !world.getBlockAt((int) teleportX, teleportSurfaceY+1, (int) teleportZ).isEmpty() && world.getBlockAt((int) teleportX, teleportSurfaceY-1, (int) teleportZ).isEmpty()) {
				if (--teleportSurfaceY < 1) teleportToSpawn(player, radius);
			}
		}
		// Adding -spawnY + surfaceY swaps the spawn's height for the surface height: spawn Y 64
		// and surface 70 give 64 - 64 + 70 = 70.
		return world.getSpawnLocation().add(teleportX, -world.getSpawnLocation().getY()+teleportSurfaceY, teleportZ);
	}
	
	private Location teleportToLoaded(Player player) {
		int teleportX;
		int teleportZ;
		int teleportSurfaceY;
		Bukkit.getLogger().info("[AS] Teleporting " + player.getName() + " to a loaded chunk");
		World world;
		if (plugin.getServer().getWorlds().get(0).getLoadedChunks() != null) world = plugin.getServer().getWorlds().get(0);
		else world = player.getWorld();
		// Needs at least one loaded chunk: with none, randInt(0, -1) calls nextInt(0), which
		// throws IllegalArgumentException.
		int loadedChunk = Main.randInt(0, world.getLoadedChunks().length-1);
		teleportX = world.getLoadedChunks()[loadedChunk].getBlock(1, 1, 1).getX();
		teleportZ = world.getLoadedChunks()[loadedChunk].getBlock(1, 1, 1).getZ();
		// The radius only widens the area when it exceeds the view distance in blocks. View
		// distance 10 gives 160, so radius 200 adds randInt(0, 80) - 40, which is -40 to 40
		// blocks.
		if (plugin.getConfig().getInt("Spawn locations.Radius") > (Bukkit.getViewDistance() * 16)) {
			int radiusAddition = plugin.getConfig().getInt("Spawn locations.Radius") - (Bukkit.getViewDistance() * 16);
			teleportX = teleportX - radiusAddition + Main.randInt(0, radiusAddition*2);
			teleportZ = teleportZ - radiusAddition + Main.randInt(0, radiusAddition*2);
		}
		teleportSurfaceY = world.getHighestBlockYAt(teleportX, teleportZ);
		
		if (this.caveSpawn) {
			teleportSurfaceY -= 2;
			while (!world.getBlockAt(teleportX, teleportSurfaceY, teleportZ).isEmpty() && !world.getBlockAt(teleportX, teleportSurfaceY+1, teleportZ).isEmpty() && world.getBlockAt(teleportX, teleportSurfaceY-1, teleportZ).isEmpty()) {
				if (--teleportSurfaceY < 1) teleportToLoaded(player);
			}
		}
		return new Location(world, teleportX, teleportSurfaceY, teleportZ);
	}
	
	

}

/*
 * Gives new players and non-bed respawns a configured start: a random location, items, stats,
 * potion effects and nearby mobs. The constructor copies every setting from the plugin config
 * once, so the join handler, the respawn handler and the test command all read the same fixed
 * values. Location choice runs through pluginRespawnLoc, which picks one of four finders at
 * random. Each finder takes a random X/Z around its anchor, finds the highest block there, may
 * walk down for a cave spawn, and calls itself again when the walk drops below Y 1.
 */
package me.Elvario.AlternativeStart;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;

class EventListener implements Listener {

    private Plugin plugin;

    /**
     * Location method numbers from config. Entries 1 to 4 select a finder; anything else falls to
     * the random fallback in pluginRespawnLoc.
     */
    private final List<?> methods;
    /**
     * Radius in blocks. Each finder offsets X and Z by a random amount in [-radius, radius), and
     * teleportToEntity also uses it as the entity search distance.
     */
    private final int radius;
    /**
     * "yes", "always" or "true", in any case, always search downward. "random" searches half the
     * time, and any other value keeps the surface Y.
     */
    private final String caveSpawn;
    /**
     * The cave loop runs modifier + 1 passes, each starting 2 blocks below where the previous one
     * stopped.
     */
    private final int caveSpawnModifier;
    private final List<?> items;
    private final int health;
    private final int hunger;
    private final int level;
    private final List<?> potionEffects;
    private final List<?> entityTypes;
    private final String fJMessage;
    private final boolean fJUseMessage;
    private final boolean fJSpawnLocations;
    private final boolean fJSpawnItems;
    private final boolean fJSpawnStats;
    private final boolean fJSpawnMobs;
    /**
     * Package-visible because the test command reads these switches to decide which steps to run.
     */
    final boolean rSpawnLocations;
    final boolean rSpawnItems;
    final boolean rSpawnStats;
    final boolean rSpawnMobs;

    EventListener(Plugin mainPlugin) {
        plugin = mainPlugin;

        // Values are read only here, so a config change takes effect only when a new listener is
        // built.
        methods = plugin.getConfig().getList("Spawn locations.Location methods");
        radius = plugin.getConfig().getInt("Spawn locations.Radius");
        caveSpawn = plugin.getConfig().getString("Spawn locations.Cave spawns.Use");
        caveSpawnModifier = plugin.getConfig().getInt("Spawn locations.Cave spawns.Modifier");
        items = plugin.getConfig().getList("Spawn items.Items");
        health = plugin.getConfig().getInt("Spawn stats.Health");
        hunger = plugin.getConfig().getInt("Spawn stats.Hunger");
        level = plugin.getConfig().getInt("Spawn stats.Level");
        potionEffects = plugin.getConfig().getList("Spawn stats.PotionEffects");
        entityTypes = plugin.getConfig().getList("Spawn mobs.Mobs");
        fJMessage = plugin.getConfig().getString("First join.Message");
        fJUseMessage = plugin.getConfig().getBoolean("First join.Use message");
        fJSpawnLocations = plugin.getConfig().getBoolean("First join.Spawn locations");
        fJSpawnItems = plugin.getConfig().getBoolean("First join.Spawn items");
        fJSpawnStats = plugin.getConfig().getBoolean("First join.Spawn stats");
        fJSpawnMobs = plugin.getConfig().getBoolean("First join.Spawn mobs");
        rSpawnLocations = plugin.getConfig().getBoolean("Respawn.Spawn locations");
        rSpawnItems = plugin.getConfig().getBoolean("Respawn.Spawn items");
        rSpawnStats = plugin.getConfig().getBoolean("Respawn.Spawn stats");
        rSpawnMobs = plugin.getConfig().getBoolean("Respawn.Spawn mobs");
    }

    /**
     * Returns a random element, or a boxed 0 for a null or empty array. pluginRespawnLoc casts the
     * result to int, so that 0 lands in its default branch.
     */
    private Object getRandomArrayValue(Object[] array) {

        if (array != null && array.length > 0) {
            // randInt includes both ends, so every index from 0 to length - 1 is reachable; for
            // {1, 2, 3, 4} this is randInt(0, 3).
            return array[Main.randInt(0, array.length - 1)];
        }
        return 0;
    }

    /**
     * Sets health, food and experience level from config, then adds each configured potion effect,
     * skipping null entries. Entries are cast to PotionEffect, so the list must hold stored
     * effects.
     */
    void setStartStats(Player player) {

        player.setHealth(health);
        player.setFoodLevel(hunger);
        player.setLevel(level);

        for (Object effect : potionEffects) {

            if (effect != null) {

                player.addPotionEffect((PotionEffect) effect);
            }
        }
    }

    /**
     * For each configured mob name, scans every EntityType constant and spawns one entity per
     * case-insensitive name match. A name matching no constant spawns nothing.
     */
    void setStartMobs(Location loc) {

        for (Object type : entityTypes) {

            if (type != null) {
                for (EntityType eType : EntityType.values()) {
                    if (eType.name().equalsIgnoreCase(type.toString())) {
                        // Each mob goes around a copy of loc, so the caller's Location stays. Each
                        // offset is 2 minus a value in [0, 4), which gives -2 to 2 per axis.
                        loc.getWorld().spawnEntity(loc.clone().add(2 - Main.randDouble(0, 4), 0, 2 - Main.randDouble(0, 4)), eType);
                    }
                }
            }
        }
    }

    /**
     * Adds each configured ItemStack, skipping nulls. Anything addItem cannot fit into the
     * inventory is not given.
     */
    void setStartItems(Player player) {

        for (Object item : items) {

            if (item != null) player.getInventory().addItem((ItemStack) item);
        }
    }

    /**
     * The setup runs only for players with no earlier play record, but every join, new or not,
     * gets the cloud particles.
     */
    @EventHandler
    public void PlayerJoinEvent(PlayerJoinEvent e) {

        if (!e.getPlayer().hasPlayedBefore()) {

            if (fJSpawnLocations) {

                // The teleport comes first, so the mob step below reads the player's new location.
                e.getPlayer().teleport(pluginRespawnLoc(e.getPlayer()));
            }
            if (fJSpawnItems) setStartItems(e.getPlayer());

            // The config message replaces the server's join message, prefixed with yellow.
            if (fJUseMessage) e.setJoinMessage(ChatColor.YELLOW + fJMessage);

            if (fJSpawnMobs) setStartMobs(e.getPlayer().getLocation());

            if (fJSpawnStats) setStartStats(e.getPlayer());
        }

        // With a count of 0, the three offsets act as the particle's motion. Each later call shows
        // one cloud drifting with components in [-2, 2).
        e.getPlayer().getWorld().spawnParticle(Particle.CLOUD, e.getPlayer().getLocation(), 0);
        e.getPlayer().getWorld().spawnParticle(Particle.CLOUD, e.getPlayer().getLocation(), 0, (-2) + Main.randDouble(0, 4), (-2) + Main.randDouble(0, 4), (-2) + Main.randDouble(0, 4));
        e.getPlayer().getWorld().spawnParticle(Particle.CLOUD, e.getPlayer().getLocation(), 0, (-2) + Main.randDouble(0, 4), (-2) + Main.randDouble(0, 4), (-2) + Main.randDouble(0, 4));
        e.getPlayer().getWorld().spawnParticle(Particle.CLOUD, e.getPlayer().getLocation(), 0, (-2) + Main.randDouble(0, 4), (-2) + Main.randDouble(0, 4), (-2) + Main.randDouble(0, 4));
    }

    /**
     * Only respawns that are not at a bed are changed; bed respawns are left as they are.
     */
    @EventHandler
    public void PlayerRespawnEvent(PlayerRespawnEvent e) {

        if (!e.isBedSpawn()) {

            Player player = e.getPlayer();

            if (rSpawnLocations) {

                // The mob and particle steps below read the location back from the event, so they
                // use this plugin location.
                e.setRespawnLocation(pluginRespawnLoc(player));
            }
            if (rSpawnItems) setStartItems(player);

            if (rSpawnStats) {
                // stats are applied one tick later, after the respawn has completed
                Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
                    @Override
                    public void run() {
                        setStartStats(e.getPlayer());
                    }
                }, 1L);
            }
            if (rSpawnMobs) setStartMobs(e.getRespawnLocation());

            e.getRespawnLocation().getWorld().spawnParticle(Particle.CLOUD, e.getRespawnLocation(), 0);
            e.getRespawnLocation().getWorld().spawnParticle(Particle.CLOUD, e.getRespawnLocation(), 0, (-2) + Main.randDouble(0, 4), (-2) + Main.randDouble(0, 4), (-2) + Main.randDouble(0, 4));
            e.getRespawnLocation().getWorld().spawnParticle(Particle.CLOUD, e.getRespawnLocation(), 0, (-2) + Main.randDouble(0, 4), (-2) + Main.randDouble(0, 4), (-2) + Main.randDouble(0, 4));
            e.getRespawnLocation().getWorld().spawnParticle(Particle.CLOUD, e.getRespawnLocation(), 0, (-2) + Main.randDouble(0, 4), (-2) + Main.randDouble(0, 4), (-2) + Main.randDouble(0, 4));
        }
    }

    /**
     * Maps a random entry of the methods list to a finder: 1 around a random online player, 2
     * around world spawn, 3 in a loaded chunk, 4 around a nearby living entity. Any other value,
     * including the 0 for an empty list, logs a warning and picks one of the four with equal odds.
     */
    Location pluginRespawnLoc(Player player) {

        // Duplicates weight the draw: {1, 2, 3, 4} gives each finder one chance in four, while {1,
        // 1, 2} gives method 1 two chances in three.
        switch ((int) getRandomArrayValue(methods.toArray())) {
            case 1:
                return teleportToRPlayer(player);

            case 2:
                return teleportToSpawn(player);

            case 3:
                return teleportToLoaded(player);

            case 4:
                return teleportToEntity(player);

            default:
                plugin.getLogger().warning("An unavailable spawning method was attempted to be used");
                switch (Main.randInt(0, 3)) {

                    case 0:
                        return teleportToRPlayer(player);

                    case 1:
                        return teleportToSpawn(player);

                    case 2:
                        return teleportToEntity(player);

                    default:
                        return teleportToLoaded(player);
                }
        }
    }

    /**
     * Anchors on a random online player from any world, which may be the same player. It offsets
     * by up to radius on X and Z and starts at the highest block in that column.
     */
    private Location teleportToRPlayer(Player player) {

        Player teleportPlayer = Main.getRandomPlayer(player);
        plugin.getLogger().info("Teleporting " + player.getName() + " around " + teleportPlayer.getName());

        World world = teleportPlayer.getWorld();

        // With radius 200, randDouble(0, 400) - 200 lies in [-200, 200), so a player at X 1000
        // gets an X in [800, 1200).
        double teleportX = teleportPlayer.getLocation().getX() + ((Main.randDouble(0, radius*2)) - radius);
        double teleportZ = teleportPlayer.getLocation().getZ() + ((Main.randDouble(0, radius*2)) - radius);

        // Flooring before the int cast sends negative fractions to the right column, e.g. -3.4 to
        // -4 rather than -3.
        int teleportSurfaceY = world.getHighestBlockYAt((int) Math.floor(teleportX), (int) Math.floor(teleportZ));

        if (caveSpawn.equalsIgnoreCase("yes") || caveSpawn.equalsIgnoreCase("always") || caveSpawn.equalsIgnoreCase("true") ||
                (caveSpawn.equalsIgnoreCase("random") && (Main.randInt(0, 1) == 0))) {

            // Each pass drops 2 below the current Y. It then steps down one block while the block
            // at Y and the one above are both non-empty and the one below is empty. With modifier
            // 0 and a surface at 70, the walk starts at 68.
            for (byte i = 0; i <= caveSpawnModifier; i++) {

                teleportSurfaceY -= 2;

                plugin.getLogger().info("Checking cave spawn");

                while (!world.getBlockAt((int) Math.floor(teleportX), teleportSurfaceY, (int) Math.floor(teleportZ)).isEmpty() &&
                        !world.getBlockAt((int) Math.floor(teleportX), teleportSurfaceY + 1, (int) Math.floor(teleportZ)).isEmpty() &&
                        world.getBlockAt((int) Math.floor(teleportX), teleportSurfaceY - 1, (int) Math.floor(teleportZ)).isEmpty()) {

                    teleportSurfaceY -= 1;
                    // Going below Y 1 abandons this column and reruns the whole finder, drawing a
                    // new anchor and offset.
                    if (teleportSurfaceY < 1) return teleportToRPlayer(player);
                }
            }
        } else {
            plugin.getLogger().info("cave spawn = " + caveSpawn);
        }
        // The result keeps the fractional X and Z, so the player lands on the exact random point.
        return new Location(world, teleportX, teleportSurfaceY, teleportZ);
    }

    /**
     * Anchors on the spawn of the server's first world, or the player's world if that entry is
     * null, and offsets it by up to radius on X and Z.
     */
    private Location teleportToSpawn(Player player) {

        plugin.getLogger().info("Teleporting " + player.getName() + " around the spawn");
        World world;

        if (Bukkit.getWorlds().get(0) != null)
            world = Bukkit.getWorlds().get(0);
        else world = player.getWorld();

        // These offsets are relative, added to the spawn point just below rather than to absolute
        // coordinates.
        double teleportX = (Main.randDouble(0, radius*2)) - radius;
        double teleportZ = (Main.randDouble(0, radius*2)) - radius;

        // The surface and the cave search look at the spawn's column plus the offsets.
        Location column = world.getSpawnLocation().add(teleportX, 0, teleportZ);
        int teleportSurfaceY = world.getHighestBlockYAt(column);

        if (caveSpawn.equalsIgnoreCase("yes") || caveSpawn.equalsIgnoreCase("always") || caveSpawn.equalsIgnoreCase("true") ||
                (caveSpawn.equalsIgnoreCase("random") && (Main.randInt(0, 1) == 0))) {

            for (byte i = 0; i <= caveSpawnModifier; i++) {

                teleportSurfaceY -= 2;

                plugin.getLogger().info("Checking cave spawn");

                while (!world.getBlockAt(column.getBlockX(), teleportSurfaceY, column.getBlockZ()).isEmpty() &&
                        !world.getBlockAt(column.getBlockX(), teleportSurfaceY + 1, column.getBlockZ()).isEmpty() &&
                        world.getBlockAt(column.getBlockX(), teleportSurfaceY - 1, column.getBlockZ()).isEmpty()) {

                    teleportSurfaceY -= 1;
                    if (teleportSurfaceY < 1) return teleportToSpawn(player);
                }
            }
        } else {
            plugin.getLogger().info("cave spawn = " + caveSpawn);
        }
        // Adding -spawnY + surfaceY sets the result's Y to the found height: with spawn at Y 64
        // and surface 70, 6 is added, giving 70.
        return world.getSpawnLocation().add(teleportX, -world.getSpawnLocation().getY() + teleportSurfaceY, teleportZ);
    }


    /**
     * Takes a random loaded chunk of the first world and the block at local (1, 1, 1). Its world X
     * and Z are chunk X * 16 + 1 and chunk Z * 16 + 1.
     */
    private Location teleportToLoaded(Player player) {

        plugin.getLogger().info("Teleporting " + player.getName() + " to a loaded chunk");
        World world;

        if (Bukkit.getWorlds().get(0).getLoadedChunks() != null)
            world = Bukkit.getWorlds().get(0);
        else world = player.getWorld();

        // Because randInt is inclusive, length - 1 keeps the index inside the array.
        int teleportChunk = Main.randInt(0, world.getLoadedChunks().length-1);
        int teleportX = world.getLoadedChunks()[teleportChunk].getBlock(1, 1, 1).getX();
        int teleportZ = world.getLoadedChunks()[teleportChunk].getBlock(1, 1, 1).getZ();

        // widen the area beyond the view distance when the radius is larger
        if (radius > Bukkit.getViewDistance() * 16) {

            // With view distance 10 (160 blocks) and radius 200, radiusAddition is 40, so each
            // axis moves by randInt(0, 80) - 40, in [-40, 40].
            int radiusAddition = radius - (Bukkit.getViewDistance()*16);

            teleportX += (-radiusAddition) + Main.randInt(0, radiusAddition*2);
            teleportZ += (-radiusAddition) + Main.randInt(0, radiusAddition*2);
        }
        // The coordinates are already whole block numbers, so no flooring is needed and the result
        // sits on a block corner.
        int teleportSurfaceY = world.getHighestBlockYAt(teleportX, teleportZ);

        if (caveSpawn.equalsIgnoreCase("yes") || caveSpawn.equalsIgnoreCase("always") || caveSpawn.equalsIgnoreCase("true") ||
                (caveSpawn.equalsIgnoreCase("random") && (Main.randInt(0, 1) == 0))) {

            for (byte i = 0; i <= caveSpawnModifier; i++) {

                teleportSurfaceY -= 2;

                plugin.getLogger().info("Checking cave spawn");

                while (!world.getBlockAt(teleportX, teleportSurfaceY, teleportZ).isEmpty() &&
                        !world.getBlockAt(teleportX, teleportSurfaceY + 1, teleportZ).isEmpty() &&
                        world.getBlockAt(teleportX, teleportSurfaceY - 1, teleportZ).isEmpty()) {

                    teleportSurfaceY -= 1;
                    if (teleportSurfaceY < 1) return teleportToLoaded(player);
                }
            }
        } else {
            plugin.getLogger().info("cave spawn = " + caveSpawn);
        }
        return new Location(world, teleportX, teleportSurfaceY, teleportZ);
    }

    /**
     * Collects living entities in the player's world within radius of the player, picks one at
     * random, and offsets from its location like the other finders.
     */
    private Location teleportToEntity(Player player) {

        plugin.getLogger().info("Teleporting " + player.getName() + " around an entity");

        ArrayList<LivingEntity> livingEntities = new ArrayList<>();

        for (LivingEntity lEntity : player.getWorld().getLivingEntities()) {
            // The negated comparison keeps entities at a distance of radius or less, including
            // exactly radius.
            if (!(lEntity.getLocation().distance(player.getLocation()) > radius)) {
                livingEntities.add(lEntity);
            }
        }
        // randInt(0, size - 1) covers every index of the collected list.
        Location randEntityLoc = livingEntities.get(Main.randInt(0, livingEntities.size() - 1)).getLocation();
        World world = randEntityLoc.getWorld();

        double teleportX = randEntityLoc.getX() + ((Main.randDouble(0, radius*2)) - radius);
        double teleportZ = randEntityLoc.getZ() + ((Main.randDouble(0, radius*2)) - radius);

        int teleportSurfaceY = world.getHighestBlockYAt((int) Math.floor(teleportX), (int) Math.floor(teleportZ));

        if (caveSpawn.equalsIgnoreCase("yes") || caveSpawn.equalsIgnoreCase("always") || caveSpawn.equalsIgnoreCase("true") ||
                (caveSpawn.equalsIgnoreCase("random") && (Main.randInt(0, 1) == 0))) {

            for (byte i = 0; i <= caveSpawnModifier; i++) {

                teleportSurfaceY -= 2;

                plugin.getLogger().info("Checking cave spawn");

                while (!world.getBlockAt((int) Math.floor(teleportX), teleportSurfaceY, (int) Math.floor(teleportZ)).isEmpty() &&
                        !world.getBlockAt((int) Math.floor(teleportX), teleportSurfaceY + 1, (int) Math.floor(teleportZ)).isEmpty() &&
                        world.getBlockAt((int) Math.floor(teleportX), teleportSurfaceY - 1, (int) Math.floor(teleportZ)).isEmpty()) {

                    teleportSurfaceY -= 1;
                    // As in the other finders, sinking below Y 1 restarts the search with a new
                    // entity and offset.
                    if (teleportSurfaceY < 1) return teleportToEntity(player);
                }
            }
        } else {
            plugin.getLogger().info("cave spawn = " + caveSpawn);
        }
        return new Location(world, teleportX, teleportSurfaceY, teleportZ);
    }
}

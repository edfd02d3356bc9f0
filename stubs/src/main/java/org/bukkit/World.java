// Stand-in for the Bukkit API: one flat world, solid from y 0 to 63 and empty above and below.
package org.bukkit;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;

public class World {

    /** The online players and the spawned mobs. */
    final List<LivingEntity> entities = new ArrayList<>();

    public Block getBlockAt(int x, int y, int z) {
        return new Block(x, y, z);
    }

    public int getHighestBlockYAt(int x, int z) {
        int y = 0;
        while (!getBlockAt(x, y, z).isEmpty()) y++;
        return y;
    }

    public int getHighestBlockYAt(Location location) {
        return getHighestBlockYAt((int) Math.floor(location.getX()), (int) Math.floor(location.getZ()));
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, 64, 0);
    }

    /** The chunks within the view distance of the spawn and of each online player. */
    public Chunk[] getLoadedChunks() {
        List<Location> centres = new ArrayList<>(List.of(getSpawnLocation()));
        getPlayers().forEach(player -> centres.add(player.getLocation()));
        int d = Bukkit.getViewDistance();
        Set<Chunk> chunks = new LinkedHashSet<>();
        for (Location centre : centres) {
            int cx = Math.floorDiv((int) Math.floor(centre.getX()), 16), cz = Math.floorDiv((int) Math.floor(centre.getZ()), 16);
            for (int x = cx - d; x <= cx + d; x++)
                for (int z = cz - d; z <= cz + d; z++) chunks.add(new Chunk(this, x, z));
        }
        return chunks.toArray(new Chunk[0]);
    }

    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (LivingEntity entity : entities) if (entity instanceof Player player) players.add(player);
        return players;
    }

    public List<LivingEntity> getLivingEntities() {
        return new ArrayList<>(entities);
    }

    public LivingEntity spawnEntity(Location location, EntityType type) {
        LivingEntity entity = new LivingEntity(type, location);
        entities.add(entity);
        return entity;
    }

    /**
     * Logs a line instead of showing particles to players as Bukkit does.
     */
    public void spawnParticle(Particle particle, Location location, int count) {
        Bukkit.getLogger().info("Particle " + particle + " x" + count + " at " + location);
    }

    public void spawnParticle(Particle particle, Location location, int count, double dx, double dy, double dz) {
        Bukkit.getLogger().info(String.format("Particle %s x%d at %s, offset (%.2f, %.2f, %.2f)", particle, count, location, dx, dy, dz));
    }

    @Override
    public String toString() {
        return "world";
    }
}

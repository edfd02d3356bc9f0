// Stand-in for the Bukkit API: a mob, or a player, standing in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.World;

public class LivingEntity {

    private final EntityType type;
    private Location location;

    public LivingEntity(EntityType type, Location location) {
        this.type = type;
        teleport(location);
    }

    /** A copy each call. */
    public Location getLocation() {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location to) {
        location = new Location(to.getWorld(), to.getX(), to.getY(), to.getZ());
        return true;
    }

    @Override
    public String toString() {
        return type + " at " + location;
    }
}

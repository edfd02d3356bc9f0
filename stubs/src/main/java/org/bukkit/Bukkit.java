// Stand-in for the Bukkit API: static access to the one running stand-in server.
package org.bukkit;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }

    public static Logger getLogger() {
        return server.getLogger();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static int getViewDistance() {
        return server.getViewDistance();
    }
}

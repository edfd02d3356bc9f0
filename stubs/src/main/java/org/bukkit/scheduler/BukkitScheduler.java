// Stand-in for the Bukkit API: runs delayed tasks when their ticks have passed.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {

    private long tick;
    private int lastId;
    private final Map<Runnable, Long> tasks = new LinkedHashMap<>();

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        // Scheduling the same Runnable twice keeps only the last delay; Bukkit runs both.
        tasks.put(task, tick + delay);
        return ++lastId;
    }

    public void tick() {
        tick++;
        List<Runnable> due = new ArrayList<>();
        tasks.entrySet().removeIf(task -> task.getValue() <= tick && due.add(task.getKey()));
        due.forEach(Runnable::run);
    }
}

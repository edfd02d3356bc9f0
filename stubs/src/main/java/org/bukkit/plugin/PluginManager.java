// Stand-in for the Bukkit API: hands each event to the @EventHandler methods that take its type.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {

    private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();

    /**
     * The plugin argument is ignored and no priority is kept, unlike Bukkit.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                method.setAccessible(true);
                handlers.add(Map.entry(method, listener));
            }
        }
    }

    public void callEvent(Object event) throws ReflectiveOperationException {
        for (Map.Entry<Method, Listener> handler : handlers) {
            if (handler.getKey().getParameterTypes()[0].isInstance(event)) handler.getKey().invoke(handler.getValue(), event);
        }
    }
}

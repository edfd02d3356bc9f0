// Stand-in for the Bukkit API: a section of a config, its values under paths such as "a.b.c".
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no defaults, so a missing path gives null, 0 or false here, where Bukkit first looks in
 * the configuration's defaults.
 */
public class ConfigurationSection {

    protected final Map<String, Object> map;

    public ConfigurationSection(Map<String, Object> map) {
        this.map = map;
    }

    public Object get(String path) {
        Object value = map;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> section)) return null;
            value = section.get(key);
        }
        return value;
    }

    public int getInt(String path) {
        return get(path) instanceof Number number ? number.intValue() : 0;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean value && value;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    /** A null value removes the key. */
    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = map;
        for (int i = 0; i < keys.length - 1; i++) {
            Object child = section.get(keys[i]);
            if (!(child instanceof Map)) {
                if (value == null) return;
                section.put(keys[i], child = new LinkedHashMap<String, Object>());
            }
            section = (Map<String, Object>) child;
        }
        if (value == null) section.remove(keys[keys.length - 1]);
        else section.put(keys[keys.length - 1], value);
    }

    public ConfigurationSection createSection(String path) {
        set(path, new LinkedHashMap<String, Object>());
        return getConfigurationSection(path);
    }

    @SuppressWarnings("unchecked")
    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new ConfigurationSection((Map<String, Object>) section) : null;
    }

    /** Every path, with the paths of sections too when deep; a copy. */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        addKeys(keys, "", map, deep);
        return keys;
    }

    private static void addKeys(Set<String> keys, String prefix, Map<?, ?> section, boolean deep) {
        section.forEach((key, value) -> {
            keys.add(prefix + key);
            if (deep && value instanceof Map<?, ?> child) addKeys(keys, prefix + key + ".", child, true);
        });
    }
}

// Stand-in for the Bukkit API: a plug-in's config.yml, read and written with SnakeYAML; the header
// is kept as the file's leading "# " lines.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Array;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads and writes YAML through SnakeYAML, turning the maps of ItemStack and PotionEffect back
 * into objects; no other serializable class is restored, unlike Bukkit.
 */
public class FileConfiguration extends ConfigurationSection {

    private String header;
    private final Options options = new Options();

    public FileConfiguration() {
        super(new LinkedHashMap<>());
    }

    public class Options {

        /**
         * Always false in this stub, which has no setter; in Bukkit, options().copyDefaults(true)
         * turns copying on.
         */
        private boolean copyDefaults;

        public String header() {
            return header;
        }

        public Options header(String text) {
            header = text;
            return this;
        }

        public boolean copyDefaults() {
            return copyDefaults;
        }
    }

    public Options options() {
        return options;
    }

    /** Empty when there is no file. */
    @SuppressWarnings("unchecked")
    public static FileConfiguration load(File file) {
        FileConfiguration config = new FileConfiguration();
        if (!file.exists()) return config;
        try {
            String text = Files.readString(file.toPath());
            List<String> header = new ArrayList<>();
            for (String line : text.split("\n", -1)) {
                if (!line.startsWith("#")) break;
                header.add(line.substring(Math.min(2, line.length())));
            }
            if (!header.isEmpty()) config.header = String.join("\n", header);
            if (fromYaml(new Yaml().load(text)) instanceof Map<?, ?> values) config.map.putAll((Map<String, Object>) values);
            return config;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A write failure throws UncheckedIOException here, where Bukkit's save(File) declares
     * IOException.
     */
    public void save(File file) {
        StringBuilder text = new StringBuilder();
        if (header != null) for (String line : header.split("\n", -1)) text.append("# ").append(line).append('\n');
        DumperOptions dumper = new DumperOptions();
        dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        text.append(new Yaml(dumper).dump(toYaml(map)));
        try {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Arrays become lists, items and potion effects the maps that name their kind. */
    private static Object toYaml(Object value) {
        if (value instanceof ItemStack item) return item.serialize();
        if (value instanceof PotionEffect effect) return effect.serialize();
        if (value instanceof Map<?, ?> section) {
            Map<Object, Object> result = new LinkedHashMap<>();
            section.forEach((key, child) -> result.put(key, toYaml(child)));
            return result;
        }
        if (value instanceof List<?> list) value = list.toArray();
        if (value != null && value.getClass().isArray()) {
            List<Object> result = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) result.add(toYaml(Array.get(value, i)));
            return result;
        }
        return value;
    }

    private static Object fromYaml(Object value) {
        if (value instanceof List<?> list) return new ArrayList<>(list.stream().map(FileConfiguration::fromYaml).toList());
        if (!(value instanceof Map<?, ?> section)) return value;
        if ("ItemStack".equals(section.get("=="))) return ItemStack.deserialize(section);
        if ("PotionEffect".equals(section.get("=="))) return PotionEffect.deserialize(section);
        Map<Object, Object> result = new LinkedHashMap<>();
        section.forEach((key, child) -> result.put(key, fromYaml(child)));
        return result;
    }
}

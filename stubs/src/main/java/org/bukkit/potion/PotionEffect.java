// Stand-in for the Bukkit API: a potion effect on a player.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;

public class PotionEffect {

    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
    }

    /** The map that the config saves, naming its kind. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        // Unlike Bukkit, whose serialize leaves out this kind key and lets configuration
        // serialization add it, this stub puts it into the map itself.
        map.put("==", "PotionEffect");
        map.put("effect", type.name());
        map.put("duration", duration);
        map.put("amplifier", amplifier);
        map.put("ambient", ambient);
        map.put("particles", particles);
        return map;
    }

    public static PotionEffect deserialize(Map<?, ?> map) {
        return new PotionEffect(PotionEffectType.valueOf((String) map.get("effect")), (Integer) map.get("duration"),
                (Integer) map.get("amplifier"), (Boolean) map.get("ambient"), (Boolean) map.get("particles"));
    }

    @Override
    public String toString() {
        return type + " for " + duration + " ticks, amplifier " + amplifier + (ambient ? ", ambient" : "") + (particles ? "" : ", no particles");
    }
}

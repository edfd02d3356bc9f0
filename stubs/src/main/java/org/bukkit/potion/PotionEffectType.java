// Stand-in for the Bukkit API: the potion effect types that the plug-ins name.
package org.bukkit.potion;

public enum PotionEffectType {
    REGENERATION
}

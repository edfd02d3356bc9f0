// Stand-in for the Bukkit API: the materials that the plug-ins name.
package org.bukkit;

public enum Material {
    WOOD, POTION, RED_ROSE
}

// Stand-in for the Bukkit API: the particles that the plug-ins name.
package org.bukkit;

public enum Particle {
    CLOUD
}

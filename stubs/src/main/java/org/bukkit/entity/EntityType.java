// Stand-in for the Bukkit API: the mob types that the default config and a user may name.
package org.bukkit.entity;

public enum EntityType {
    PIG, HORSE, COW, SHEEP, ZOMBIE
}

// Stand-in for the Bukkit API: chat colour codes.
package org.bukkit;

public enum ChatColor {
    YELLOW('e');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}

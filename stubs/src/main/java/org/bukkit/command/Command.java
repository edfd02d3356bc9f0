// Stand-in for the Bukkit API: a command from plugin.yml, with its usage.
package org.bukkit.command;

public class Command {

    private final String usage;

    public Command(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}

/*
 * Runs the respawn setup on the sender for the "test" subcommand. It asks the listener for a
 * plugin spawn location, then applies items, mobs, stats and the teleport, following the
 * listener's respawn switches.
 */
package me.Elvario.AlternativeStart;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

class CommandTestRespawn implements CommandExecutor {

    private EventListener el;

    CommandTestRespawn(EventListener el) {
        this.el = el;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        if (args.length > 0) {
            if (args[0].equalsIgnoreCase("test")) {

                // Only a player who is an operator or uses the one fixed account name may run the
                // test. Anything else, including the console, is logged and returns false.
                if (sender instanceof Player && (sender.isOp() || sender.getName().equals("ExampleAdmin"))) {

                    Player player = (Player) sender;
                    Bukkit.getLogger().info("[AS] " + player.getName() + " is testing the respawn feature...");

                    // The location is chosen first so mobs spawn at the destination before the
                    // player is moved there.
                    Location tpLoc = el.pluginRespawnLoc(player);
                    if (el.rSpawnItems) el.setStartItems(player);
                    if (el.rSpawnMobs) el.setStartMobs(tpLoc);
                    if (el.rSpawnStats) el.setStartStats(player);
                    if (el.rSpawnLocations) player.teleport(tpLoc);

                    return true;

                } else {
                    Bukkit.getLogger().info("[AS] A player must use this command!");
                    return false;
                }
            } else {
                return false;
            }
        }
        return false;
    }
}

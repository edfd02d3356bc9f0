/*
 * Handles a command whose first argument is "test" by moving the sending player to a spawn spot
 * from the shared EventListener, the same picker used for joins and respawns.
 */
package me.Elvario.AlternativeStart;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class CommandTestRespawn implements CommandExecutor{
	
	private Plugin plugin;
	private EventListener el;
	
	CommandTestRespawn(Plugin mainPlugin, EventListener el) {
		this.plugin = mainPlugin;
		this.el = el;
	}

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (args.length > 0) {
			if (args[0].equalsIgnoreCase("test")) {
				if (plugin != null) {
					if (sender instanceof Player) {
						Player player = (Player) sender;
						// Allowed for operators and one fixed account name; a player who fails
						// this check falls through to the log line and returns false, just like a
						// non-player sender.
						if (player.isOp() || player.getName().equals("ExampleTester")) {
							Bukkit.getLogger().info("[AS] " + player.getName() + " is testing the respawn feature...");
							player.teleport(el.pluginRespawnLoc(plugin, player));
							return true;
						}
					}
					Bukkit.getLogger().info("[AS] A player must use this command!");
				}
			}
		}
		return false;
	}

}

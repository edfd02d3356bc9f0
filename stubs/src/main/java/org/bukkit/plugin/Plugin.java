// Stand-in for the Bukkit API: a plug-in as the server and a listener see it.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

    FileConfiguration getConfig();

    Logger getLogger();

    Server getServer();
}

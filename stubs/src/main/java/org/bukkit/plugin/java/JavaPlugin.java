// Stand-in for the Bukkit API: the base of a plug-in's main class. The stand-in server has read
// plugin.yml before it builds the main class, so name, data folder and config are there at once.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {

    private final Server server = Bukkit.getServer();
    private final String name = server.getPluginName();
    private final File configFile = new File(server.getDataFolder(), "config.yml");
    private final Logger logger = new Logger(name, null) {
        @Override
        public void log(LogRecord record) {
            record.setMessage("[" + name + "] " + record.getMessage());
            super.log(record);
        }
    };
    private FileConfiguration config;

    protected JavaPlugin() {
        logger.setParent(server.getLogger());
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void saveConfig() {
        getConfig().save(configFile);
    }

    public void reloadConfig() {
        config = FileConfiguration.load(configFile);
    }

    public PluginCommand getCommand(String name) {
        return server.getPluginCommand(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }
}

// Stand-in for the Minecraft server: loads one plug-in from its jar (or a folder of classes) and
// plugin.yml, enables it, and reads console lines from standard input, one tick after each line.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {

    /** Every line that the server has printed. */
    public final List<String> output = new ArrayList<>();
    private final Logger logger = Logger.getAnonymousLogger();
    private final World world = new World();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Object> description;
    private final File dataFolder;
    private final JavaPlugin plugin;
    private final CommandSender console = new CommandSender() {
        public String getName() {
            return "CONSOLE";
        }

        public boolean isOp() {
            return true;
        }

        public void sendMessage(String message) {
            logger.info(message);
        }
    };

    /** Loads the plug-in at source; its data folder is named after it, in pluginsFolder. */
    @SuppressWarnings("unchecked")
    public Server(File source, File pluginsFolder) throws Exception {
        Bukkit.server = this;
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                String line = "[" + record.getLevel() + "] " + record.getMessage();
                output.add(line);
                System.out.println(line);
            }

            public void flush() {
            }

            public void close() {
            }
        });
        URLClassLoader loader = new URLClassLoader(new URL[]{source.toURI().toURL()}, Server.class.getClassLoader());
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        dataFolder = new File(pluginsFolder, getPluginName());
        Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
        declared.forEach((name, command) -> commands.put(name, new PluginCommand((String) command.get("usage"))));
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        logger.info("Enabling " + getPluginName() + " v" + description.get("version"));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        File source = new File(args[0]).getAbsoluteFile();
        Server server = new Server(source, source.getParentFile());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!server.line(line)) return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        server.line("stop");
    }

    /** Runs one console line, then one tick passes; false after stop. */
    public boolean line(String line) throws Exception {
        String[] words = line.trim().split(" ", 3);
        switch (words[0]) {
            case "join" -> join(player(words[1]));
            case "quit" -> world.entities.remove(player(words[1]));
            case "die" -> die(player(words[1]), words.length > 2 && words[2].equals("bed"));
            case "op" -> player(words[1]).op = true;
            case "cmd" -> dispatch(player(words[1]), words[2]);
            case "look" -> {
                Player p = player(words[1]);
                logger.info(p.getName() + " at " + p.getLocation() + ", health " + p.health + ", food " + p.food + ", level " + p.level
                        + ", effects " + p.effects + ", inventory " + p.getInventory());
            }
            case "mobs" -> {
                for (LivingEntity entity : world.getLivingEntities()) if (!(entity instanceof Player)) logger.info(entity.toString());
            }
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            default -> dispatch(console, line.trim());
        }
        scheduler.tick();
        return true;
    }

    /** The player of that name, made at the world spawn when the server has not seen it. */
    public Player player(String name) {
        return players.computeIfAbsent(name, n -> new Player(n, world.getSpawnLocation()));
    }

    private void join(Player player) throws ReflectiveOperationException {
        world.entities.add(player);
        PlayerJoinEvent event = new PlayerJoinEvent(player, ChatColor.YELLOW + player.getName() + " joined the game");
        pluginManager.callEvent(event);
        if (event.getJoinMessage() != null) logger.info(event.getJoinMessage());
        player.playedBefore = true;
    }

    private void die(Player player, boolean bed) throws ReflectiveOperationException {
        player.getInventory().clear();
        player.effects.clear();
        player.health = 20;
        player.food = 20;
        player.level = 0;
        // For a bed death this stub respawns at the player's current location, whereas Minecraft
        // uses a spot by the bed.
        PlayerRespawnEvent event = new PlayerRespawnEvent(player, bed ? player.getLocation() : world.getSpawnLocation(), bed);
        pluginManager.callEvent(event);
        player.teleport(event.getRespawnLocation());
    }

    private void dispatch(CommandSender sender, String typed) {
        String[] words = typed.split(" ");
        PluginCommand command = commands.get(words[0]);
        if (command == null) sender.sendMessage("Unknown command");
        else if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length)))
            sender.sendMessage(command.getUsage().replace("<command>", words[0]));
    }

    public List<World> getWorlds() {
        return List.of(world);
    }

    public Logger getLogger() {
        return logger;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Fixed at 10, unlike Bukkit, where this reports the server's configured view distance.
     */
    public int getViewDistance() {
        return 10;
    }

    public String getPluginName() {
        return (String) description.get("name");
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }
}

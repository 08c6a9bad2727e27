/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/** The server: online players, plug-ins, scheduler and the console; everything shown goes to one stream. */
public class Server {
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, Player> players = new LinkedHashMap<>();

    public Server(PrintStream out) {
        this.out = out;
    }

    /** Prints one line of what the server shows; async tasks print too, so lines are not interleaved. */
    public synchronized void print(String line) {
        out.println(line);
        out.flush();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    public void addPlayer(Player player) {
        players.put(player.getName().toLowerCase(Locale.ROOT), player);
    }

    public PluginCommand getPluginCommand(String name) {
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin.isEnabled() && plugin instanceof JavaPlugin ? ((JavaPlugin) plugin).getCommand(name) : null;
            if (command != null) {
                return command;
            }
        }
        return null;
    }

    /** Runs a plug-in's command; any other command is printed as the line a server would run. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" ");
        PluginCommand command = getPluginCommand(parts[0]);
        if (command == null) {
            print("[server] " + commandLine);
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}

/*
 * Stand-in of a Minecraft server's console, for running the plug-in outside a server: it loads
 * plug-in jars through their plugin.yml, enables them, and reads lines that run commands or let
 * players join and act. See README.md for its verbs.
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads the plug-in jars named on the command line and enables each one. It then reads console
 * lines on a daemon thread and hands them to a single loop. That loop runs each line as a command
 * or as a made-up player join or action, which it fires as an event.
 */
public final class ServerConsole {
    private final Server server;
    private final File pluginsFolder;

    public ServerConsole(File root, PrintStream out) {
        this.server = new Server(out);
        this.pluginsFolder = new File(root, "plugins");
        Bukkit.setServer(server);
    }

    /** Usage: [--placeholderapi] [--headdatabase] plugin.jar... */
    public static void main(String[] args) throws Exception {
        ServerConsole console = new ServerConsole(new File("."), System.out);
        // Each jar's classes come from it or the jars before it, as for a plug-in that depends on them,
        // and its resources, plugin.yml too, from itself alone.
        ClassLoader parent = ServerConsole.class.getClassLoader();
        for (String arg : args) {
            if (arg.equals("--placeholderapi")) {
                console.enableStandIn("PlaceholderAPI");
            } else if (arg.equals("--headdatabase")) {
                console.enableStandIn("HeadDatabase");
            } else {
                parent = new URLClassLoader(new URL[] {new File(arg).toURI().toURL()}, parent) {
                    @Override
                    public URL getResource(String name) {
                        return findResource(name);
                    }
                };
                console.load(parent);
            }
        }

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // The end of input stops the server like "stop" does.
            }
            lines.add("stop");
        }, "console-reader");
        reader.setDaemon(true);
        reader.start();

        while (true) {
            // Tasks queued for the main thread run only after 50 ms pass with no input, and before
            // and after each line. A real server instead runs them on every 50 ms tick, whether or
            // not a command arrives, so a steady stream of lines here delays them between lines.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            if (line == null) {
                console.server.getScheduler().runPending();
            } else if (line.trim().equals("stop")) {
                break;
            } else {
                try {
                    console.handle(line);
                } catch (Exception exception) {
                    console.server.print("[console] Could not run \"" + line + "\": " + exception);
                }
            }
        }
        console.stop();
        System.exit(0);
    }

    /** Loads the plug-in whose plugin.yml the class loader holds, and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        enable(plugin, description);
        return plugin;
    }

    /** A plug-in of that name is present and enabled, as when its jar lies in plugins/. */
    public void enableStandIn(String name) {
        enable(new JavaPlugin() { }, new PluginDescriptionFile(name, "stand-in", null));
    }

    private void enable(JavaPlugin plugin, PluginDescriptionFile description) {
        plugin.initialize(server, description, pluginsFolder);
        server.getPluginManager().addPlugin(plugin);
        server.print("[server] Enabling " + description.getName() + " v" + description.getVersion());
        try {
            plugin.setEnabled(true);
        } catch (Throwable throwable) {
            server.print("[server] Error enabling " + description.getName() + ": " + throwable);
            plugin.setEnabled(false);
        }
    }

    public void stop() {
        for (Plugin plugin : server.getPluginManager().getPlugins()) {
            ((JavaPlugin) plugin).setEnabled(false);
        }
    }

    /** Runs one console line, after the tasks that earlier lines started. */
    public void handle(String line) throws Exception {
        server.getScheduler().runPending();
        String[] words = line.trim().split(" +");
        String verb = words[0];
        Player player = words.length > 1 ? server.getPlayerExact(words[1]) : null;
        if (verb.equals("join") && words.length > 1) {
            player = new Player(words[1], words.length > 2 && words[2].equals("op"));
            server.addPlayer(player);
            server.getPluginManager().callEvent(new PlayerJoinEvent(player));
        } else if (verb.equals("tab")) {
            tab(line.substring(line.indexOf("tab") + 4));
        } else if (!Arrays.asList("as", "perm", "sneak", "hold", "offhand", "click", "swap", "place", "eat", "entity", "inv").contains(verb)) {
            server.dispatchCommand(server.getConsoleSender(), line.trim().replaceFirst("^/", ""));
        } else if (player == null) {
            server.print("[console] No such player online");
        } else {
            act(verb, player, words, line);
        }
        server.getScheduler().runPending();
    }

    private void act(String verb, Player player, String[] words, String line) {
        PlayerInventory inventory = player.getInventory();
        String rest = words.length > 2 ? words[2] : "";
        switch (verb) {
            case "as":
                server.dispatchCommand(player, line.trim().split(" +", 3)[2].replaceFirst("^/", ""));
                break;
            case "perm":
                player.addPermission(rest);
                break;
            case "sneak":
                player.setSneaking(rest.equals("on"));
                break;
            case "hold":
                inventory.setHeldItemSlot(Integer.parseInt(rest));
                break;
            case "offhand":
                ItemStack held = inventory.getItemInMainHand();
                inventory.setItemInMainHand(inventory.getItemInOffHand());
                inventory.setItemInOffHand(held);
                break;
            case "click":
                boolean off = words.length > 3 && words[3].equals("off");
                Action action = rest.equals("right") ? Action.RIGHT_CLICK_AIR : rest.equals("left") ? Action.LEFT_CLICK_AIR : Action.PHYSICAL;
                EquipmentSlot hand = action == Action.PHYSICAL ? null : off ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
                fire(new PlayerInteractEvent(player, action, hand));
                break;
            case "swap":
                PlayerSwapHandItemsEvent swap = new PlayerSwapHandItemsEvent(player, inventory.getItemInOffHand(), inventory.getItemInMainHand());
                if (fire(swap)) {
                    inventory.setItemInMainHand(swap.getMainHandItem());
                    inventory.setItemInOffHand(swap.getOffHandItem());
                }
                break;
            case "place":
                fire(new BlockPlaceEvent(inventory.getItemInMainHand()));
                break;
            case "eat":
                fire(new PlayerItemConsumeEvent(player, inventory.getItemInMainHand()));
                break;
            case "entity":
                fire(new PlayerInteractAtEntityEvent(player, EquipmentSlot.HAND));
                fire(new PlayerInteractEntityEvent(player, EquipmentSlot.HAND));
                break;
            default:
                for (int slot = 0; slot < PlayerInventory.SIZE; slot++) {
                    if (inventory.getItem(slot).getType() != Material.AIR) {
                        server.print("slot " + slot + ": " + inventory.getItem(slot));
                    }
                }
                if (inventory.getItemInOffHand().getType() != Material.AIR) {
                    server.print("off hand: " + inventory.getItemInOffHand());
                }
        }
    }

    /** Calls the event, prints whether it was cancelled, and tells whether it was allowed. */
    private boolean fire(Event event) {
        server.getPluginManager().callEvent(event);
        boolean cancelled = ((Cancellable) event).isCancelled();
        server.print(cancelled ? "cancelled" : "allowed");
        return !cancelled;
    }

    private void tab(String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = server.getPluginCommand(words[0]);
        List<String> completions = command == null ? new ArrayList<>()
                : command.tabComplete(server.getConsoleSender(), words[0], Arrays.copyOfRange(words, 1, words.length));
        server.print("[tab] " + String.join(" ", completions));
    }
}

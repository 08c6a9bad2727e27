/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.command;

/** Runs a command. */
public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}

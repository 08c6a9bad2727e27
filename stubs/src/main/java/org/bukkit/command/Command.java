/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.command;

/** A command. */
public abstract class Command {
    public abstract boolean execute(CommandSender sender, String label, String[] args);
}

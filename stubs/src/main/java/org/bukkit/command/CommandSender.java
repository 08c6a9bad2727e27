/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.command;

/** Whoever runs a command: the console or a player. */
public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);
}

/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.command;

import org.bukkit.Bukkit;

/** The server console: it has every permission and prints what it is sent. */
public class ConsoleCommandSender implements CommandSender {
    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().print("[console] " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}

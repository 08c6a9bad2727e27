/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.event;

/** Marks a class whose @EventHandler methods hear events. */
public interface Listener {
}

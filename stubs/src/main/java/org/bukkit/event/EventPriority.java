/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.event;

/** Handlers are called from NORMAL to HIGHEST. */
public enum EventPriority {
    NORMAL,
    HIGHEST
}

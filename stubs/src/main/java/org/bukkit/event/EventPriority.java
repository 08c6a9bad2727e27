/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.event;

/** Handlers are called from LOWEST to MONITOR. */
public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST,
    MONITOR
}

/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.event;

/** Names the listeners of one event type; the plug-in manager keeps them under it. */
public class HandlerList {
}

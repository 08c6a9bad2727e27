/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.event;

/** Something that happened on the server; its handler list holds the listeners that hear it. */
public abstract class Event {
    public abstract HandlerList getHandlers();

    /** Whether a part of the default behaviour goes ahead. */
    public enum Result {
        DENY
    }
}

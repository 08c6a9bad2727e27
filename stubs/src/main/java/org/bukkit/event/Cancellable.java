/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.event;

/** An event whose outcome a listener can call off. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}

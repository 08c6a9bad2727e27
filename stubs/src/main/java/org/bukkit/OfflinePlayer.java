/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit;

import java.util.UUID;

/** A player who may or may not be online. */
public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}

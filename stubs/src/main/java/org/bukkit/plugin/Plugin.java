/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.plugin;

/** A loaded plug-in. */
public interface Plugin {
    String getName();

    boolean isEnabled();
}

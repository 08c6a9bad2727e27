/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit;

/** The item types that the plug-in and its example files name. */
public enum Material {
    AIR,
    PAPER,
    PLAYER_HEAD,
    NAME_TAG,
    BOOK
}

/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.inventory;

/** Parts of an item's tooltip that can be hidden. */
public enum ItemFlag {
    HIDE_ENCHANTS,
    HIDE_ATTRIBUTES
}

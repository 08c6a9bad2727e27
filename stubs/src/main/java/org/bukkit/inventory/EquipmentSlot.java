/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.inventory;

/** The hands an item can be held in. */
public enum EquipmentSlot {
    HAND,
    OFF_HAND
}

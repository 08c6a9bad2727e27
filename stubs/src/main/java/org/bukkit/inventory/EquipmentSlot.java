/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.inventory;

/** The slots an item can be held or worn in. */
public enum EquipmentSlot {
    HAND,
    OFF_HAND,
    HEAD,
    CHEST,
    LEGS,
    FEET
}

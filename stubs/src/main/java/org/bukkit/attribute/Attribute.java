/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.attribute;

/** The attributes that the example files name. */
public enum Attribute {
    GENERIC_ATTACK_DAMAGE
}

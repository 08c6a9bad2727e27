/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.enchantments;

/** The enchantments that the example files name, found by name. */
public enum Enchantment {
    UNBREAKING;

    public static Enchantment getByName(String name) {
        for (Enchantment enchantment : values()) {
            if (enchantment.name().equals(name)) {
                return enchantment;
            }
        }
        return null;
    }
}

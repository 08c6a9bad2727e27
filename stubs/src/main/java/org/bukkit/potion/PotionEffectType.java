/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.potion;

/** The potion effects that the example files name, found by name. */
public enum PotionEffectType {
    SPEED;

    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}

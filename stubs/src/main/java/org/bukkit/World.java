/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit;

import org.bukkit.inventory.ItemStack;

/** A world; an item dropped in it is printed with where it lies. */
public class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        Bukkit.getServer().print("[" + name + "] dropped at " + location + ": " + item);
    }
}

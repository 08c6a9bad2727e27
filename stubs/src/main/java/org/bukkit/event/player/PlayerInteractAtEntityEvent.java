/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.event.player;

import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EquipmentSlot;

/** A player right-clicks a point on an entity; it has listeners of its own. */
public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    public PlayerInteractAtEntityEvent(Player player, EquipmentSlot hand) {
        super(player, hand);
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}

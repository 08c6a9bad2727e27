/*
 * Fired before a voucher's rewards run, for other plugins to listen to. Cancelling it stops the
 * rewards and leaves the voucher's usage counter as it was.
 */
package hu.evviro.vvoucher.api.event;

import hu.evviro.vvoucher.voucher.VoucherDefinition;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public final class VVoucherUsage extends Event implements Cancellable {
    /**
     * Bukkit reaches listeners through the static getHandlerList, so this one list is shared by
     * every instance and getHandlers returns the same object.
     */
    private static final HandlerList HANDLERS = new HandlerList();
    private final Player player;
    private final VoucherDefinition voucher;
    private final ItemStack itemStack;
    /**
     * Starts false, so the rewards run unless a listener sets it.
     */
    private boolean cancelled;

    public VVoucherUsage(Player player, VoucherDefinition voucher, ItemStack itemStack) {
        this.player = player;
        this.voucher = voucher;
        this.itemStack = itemStack;
    }

    public Player getPlayer() {
        return player;
    }

    public VoucherDefinition getVoucher() {
        return voucher;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        // Listeners run in turn, so a later one can undo an earlier cancel.
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    /**
     * Bukkit looks this static method up by reflection when a listener for this event is
     * registered, and registering fails without it.
     */
    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}

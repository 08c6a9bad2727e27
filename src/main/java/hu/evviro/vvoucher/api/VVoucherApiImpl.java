/*
 * Implements the API by reaching the plugin's managers through its getters on each call rather
 * than caching them, plus one VoucherItemService of its own for reading item data.
 */
package hu.evviro.vvoucher.api;

import hu.evviro.vvoucher.VVoucherPlugin;
import hu.evviro.vvoucher.voucher.EventDefinition;
import hu.evviro.vvoucher.voucher.VoucherDefinition;
import hu.evviro.vvoucher.voucher.VoucherItemService;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Default API implementation backed by plugin service classes.
 */
public final class VVoucherApiImpl implements VVoucherApi {

    private final VVoucherPlugin plugin;
    private final VoucherItemService itemService;

    public VVoucherApiImpl(VVoucherPlugin plugin) {
        this.plugin = plugin;
        // A separate VoucherItemService is built here because the plugin exposes no getter for
        // one.
        this.itemService = new VoucherItemService(plugin);
    }

    @Override
    public List<VoucherDefinition> getAllVouchers() {
        return plugin.getVoucherManager().getAllVouchers();
    }

    @Override
    public List<VoucherDefinition> getEnabledVouchers() {
        return plugin.getVoucherManager().getEnabledVouchers();
    }

    @Override
    public List<EventDefinition> getAllEvents() {
        return plugin.getEventManager().getAllEvents();
    }

    @Override
    public boolean isVoucher(ItemStack itemStack) {
        return itemService.isVoucher(itemStack);
    }

    @Override
    public VoucherDefinition getVoucher(ItemStack itemStack) {
        // Returns null when the item is not a voucher or carries a null or blank id, so the
        // manager lookup only runs with a usable id.
        if (!itemService.isVoucher(itemStack)) {
            return null;
        }

        String voucherId = itemService.getVoucherId(itemStack);
        if (voucherId == null || voucherId.trim().isEmpty()) {
            return null;
        }

        return plugin.getVoucherManager().getVoucher(voucherId, true);
    }

    @Override
    public VoucherDefinition getVoucher(String configKey) {
        return plugin.getVoucherManager().getVoucher(configKey, true);
    }

    @Override
    public EventDefinition getEvent(String eventId) {
        return plugin.getEventManager().getEvent(eventId);
    }

    @Override
    public VoucherDefinition.RandomCommandEntry executeEvent(String eventId, Player player) {
        // Forwards the id and player unchanged, and the chosen RandomCommandEntry comes back from
        // the execution service.
        return plugin.getEventExecutionService().executeEvent(eventId, player);
    }
}

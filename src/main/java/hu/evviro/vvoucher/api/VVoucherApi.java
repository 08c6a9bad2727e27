/*
 * Contract that other plugins use to list voucher and event definitions, recognise voucher items,
 * look up definitions by item, config key or id, and run an event for a player.
 */
package hu.evviro.vvoucher.api;

import hu.evviro.vvoucher.voucher.EventDefinition;
import hu.evviro.vvoucher.voucher.VoucherDefinition;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Public API for other plugins to consume VVoucher definitions/events.
 */
public interface VVoucherApi {

    List<VoucherDefinition> getAllVouchers();

    List<VoucherDefinition> getEnabledVouchers();

    List<EventDefinition> getAllEvents();

    boolean isVoucher(ItemStack itemStack);

    VoucherDefinition getVoucher(ItemStack itemStack);

    VoucherDefinition getVoucher(String configKey);

    EventDefinition getEvent(String eventId);

    VoucherDefinition.RandomCommandEntry executeEvent(String eventId, Player player);
}

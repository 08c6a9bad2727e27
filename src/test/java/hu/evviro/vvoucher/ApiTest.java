/*
 * Checks the public API and the inheritance-aware map. The API test starts the plug-in through
 * ConsoleHarness and reads vouchers, events and voucher items through VVoucherProvider. The map
 * test builds maps directly to check nearest-type lookup, copy-on-change and strict ambiguity.
 */
package hu.evviro.vvoucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evviro.vvoucher.api.VVoucherApi;
import hu.evviro.vvoucher.api.VVoucherProvider;
import hu.evviro.vvoucher.libs.kyori.adventure.util.InheritanceAwareMap;

import java.io.Serializable;

import org.bukkit.Bukkit;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class ApiTest extends ConsoleHarness {

    @Test
    void providerServesVouchersEventsAndVoucherItems() throws Exception {
        start();
        VVoucherApi api = VVoucherProvider.get();
        // The default files give four vouchers, one of them disabled, so the enabled list holds
        // three.
        assertEquals(4, api.getAllVouchers().size());
        assertEquals(3, api.getEnabledVouchers().size());
        assertEquals("example", api.getAllEvents().get(0).getId());
        // Ids are matched without regard to case, so Disabled-Example finds disabled-example.
        assertEquals("disabled-example", api.getVoucher("Disabled-Example").getId());
        assertEquals("example", api.getEvent("EXAMPLE").getId());

        run("join Steve", "vvoucher give lucky Steve");
        ItemStack held = Bukkit.getPlayerExact("Steve").getInventory().getItemInMainHand();
        assertTrue(api.isVoucher(held));
        assertEquals("lucky", api.getVoucher(held).getId());
        // A plain item of the same material is not a voucher, so recognition rests on the item's
        // data rather than its type.
        assertFalse(api.isVoucher(new ItemStack(held.getType())));
        assertNull(api.getVoucher(new ItemStack(held.getType())));

        // executeEvent returns the reward it ran, which must be one of the event's own rewards,
        // and that reward's command reaches the server with Steve filled in.
        assertTrue(api.getEvent("example").getRewards().contains(api.executeEvent("example", Bukkit.getPlayerExact("Steve"))));
        assertTrue(run().contains("[server] give Steve "));
        // An unknown event id yields null instead of an error.
        assertNull(api.executeEvent("missing", Bukkit.getPlayerExact("Steve")));

        console.stop();
        // Once the console is stopped, the provider hands out null.
        assertNull(VVoucherProvider.get());
    }

    @Test
    void inheritanceAwareMapFindsNearestStoredType() {
        InheritanceAwareMap<Object, String> map = InheritanceAwareMap.<Object, String>builder()
                .put(Number.class, "number")
                .put(CharSequence.class, "text")
                .put(Object.class, "object")
                .build();
        // Integer has no entry and implements no stored interface, so the walk goes up to Number.
        assertEquals("number", map.get(Integer.class));
        // StringBuilder itself implements CharSequence, which is found before the walk reaches
        // Object.
        assertEquals("text", map.get(StringBuilder.class));
        // Thread's own interface Runnable has no entry, so the walk ends at Object.
        assertEquals("object", map.get(Thread.class));

        // with and without return new maps and leave the original untouched, as the last two
        // checks show.
        InheritanceAwareMap<Object, String> changed = map.with(Integer.class, "integer").without(Object.class);
        assertEquals("integer", changed.get(Integer.class));
        // With Object gone nothing matches Thread, so containsKey is false.
        assertFalse(changed.containsKey(Thread.class));
        assertEquals("number", map.get(Integer.class));
        assertTrue(map.containsKey(Thread.class));

        InheritanceAwareMap<Object, String> strict = InheritanceAwareMap.<Object, String>builder().strict(true)
                .put(CharSequence.class, "text").put(Serializable.class, "serial").build();
        // String implements both CharSequence and Serializable, neither extends the other, and
        // strict mode throws rather than pick one.
        assertThrows(IllegalStateException.class, () -> strict.get(String.class));
    }
}

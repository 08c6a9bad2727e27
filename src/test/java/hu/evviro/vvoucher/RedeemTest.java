/*
 * Checks what happens when a player uses a voucher item. Configured clicks and hand swaps run the
 * rewards and count uses down, and other vanilla uses of the item are cancelled. A cancelled
 * VVoucherUsage stops the rewards, and stacked items keep separate uses. PlaceholderAPI and
 * HeadDatabase change names and heads when they are switched on. Each test writes its voucher
 * files before start, then drives a player through console lines and reads the output and
 * inventory.
 */
package hu.evviro.vvoucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.evviro.vvoucher.api.event.VVoucherUsage;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.junit.jupiter.api.Test;

class RedeemTest extends ConsoleHarness {
    /**
     * Usage 2 gives two uses, and Min and Max of 2 fix %random-amount% at 2. Potion Level 2
     * becomes amplifier 1, and Duration 30 becomes 600 ticks (30 × 20).
     */
    private static final String GIFT = "gift:\n  Name: \"&aGift\"\n  Lore:\n    - \"%current-usage% of %max-usage%\"\n"
            + "  Usage: 2\n  Action: RIGHT_CLICK\n  Command: \"give %player% diamond %random-amount%\"\n"
            + "  Random:\n    Min: 2\n    Max: 2\n  Message-Chat: \"&aGot %random-amount%\"\n"
            + "  Message-Title:\n    Title: \"Hi %player%\"\n  Message-ActionBar: \"%current-usage% left\"\n"
            + "  Potion:\n    Type: speed\n    Level: 2\n    Duration: 30\n";

    @Test
    void configuredClickRunsRewardsAndCountsUsesDown() throws Exception {
        write("vouchers/gift.yml", GIFT);
        start();
        String out = run("join Steve", "vvoucher give gift Steve", "click Steve right");
        // The action bar shows 2, the uses before this one is taken, while the lore afterwards
        // reads 1 of 2; the click itself is cancelled.
        assertTrue(out.contains("[server] give Steve diamond 2\n[Steve] Got 2\n[Steve title] Hi Steve | \n"
                + "[Steve action bar] 2 left\n[Steve effect] SPEED amplifier 1 for 600 ticks\ncancelled\n"), out);
        assertTrue(run("inv Steve").contains("lore=[1 of 2]"));
        // The second click takes the last use, so its rewards run once and the item leaves slot 0.
        out = run("click Steve right", "inv Steve");
        assertEquals(1, count(out, "[server] give Steve diamond 2"), out);
        assertFalse(out.contains("slot 0"), out);
    }

    @Test
    void randomCommandEntryNamingAnEventRunsIt() throws Exception {
        // The sole entry names the example event instead of a command, so using the voucher runs
        // that event.
        write("vouchers/chain.yml", "chain:\n  Action: LEFT CLICK\n  Random-Command:\n    only:\n      Chance: 5\n      Event: example\n");
        start();
        String out = run("join Steve", "vvoucher give chain Steve", "click Steve left");
        // Either of the example event's rewards may be picked, so the pattern allows both.
        assertTrue(out.matches("(?s).*\\[server] give Steve (gold_ingot [2-5]|diamond [12])\n.*"), out);
    }

    @Test
    void cancelledUsageEventStopsRewardsAndKeepsCounter() throws Exception {
        write("vouchers/gift.yml", GIFT);
        start();
        // The listener cancels only the gift voucher, so no command runs and usage-left stays at
        // 2.
        Bukkit.getPluginManager().registerEvents(new Listener() {
            @EventHandler
            public void onUse(VVoucherUsage event) {
                event.setCancelled(event.getVoucher().getId().equals("gift"));
            }
        }, plugin);
        String out = run("join Steve", "vvoucher give gift Steve", "click Steve right", "inv Steve");
        assertFalse(out.contains("[server]"), out);
        assertTrue(out.contains("usage-left=2"), out);
    }

    @Test
    void stackedItemsEachGetTheFullUsage() throws Exception {
        // MaxStackSize 16 lets the three items share one slot.
        write("vouchers/stack.yml", "stack:\n  Lore:\n    - \"%current-usage% of %max-usage%\"\n  Usage: 3\n"
                + "  MaxStackSize: 16\n  Action: RIGHT CLICK\n  Command: \"say used\"\n");
        start();
        assertTrue(run("join Steve", "vvoucher give stack Steve 3", "inv Steve").contains("PAPER x3"));
        // Three clicks use up one item, and the two left still show 3 of 3, so uses are counted
        // per item: 3 items × 3 uses = 9 commands before the slot empties.
        String out = run("click Steve right", "click Steve right", "click Steve right", "inv Steve");
        assertTrue(out.contains("PAPER x2 name=stack lore=[3 of 3]"), out);
        for (int i = 0; i < 6; i++) {
            out += run("click Steve right");
        }
        assertEquals(9, count(out, "[server] say used"), out);
        assertFalse(run("inv Steve").contains("slot 0"));
    }

    @Test
    void handSwitchRedeemsTheMainHandVoucher() throws Exception {
        start();
        String out = run("join Steve", "vvoucher give warrior Steve", "swap Steve", "inv Steve");
        // Swapping hands redeems the warrior voucher held in the main hand and is cancelled,
        // leaving one use.
        assertTrue(out.contains("[server] effect give Steve minecraft:strength 60 0\n[Steve action bar] You feel stronger! (2/2)\ncancelled\n"), out);
        assertTrue(out.contains("slot 0: BOOK x1") && out.contains("usage-left=1"), out);
        // After offhand moves the voucher, the swap is cancelled without a reward; after offhand
        // again and sneaking on, the swap is cancelled the same way and the use stays.
        out = run("offhand Steve", "swap Steve", "offhand Steve", "sneak Steve on", "swap Steve", "inv Steve");
        assertFalse(out.contains("[server]"), out);
        assertTrue(out.contains("cancelled\ncancelled\nslot 0: BOOK x1") && out.contains("usage-left=1"), out);
        // Without sneaking, the swap redeems again and takes the last use, so the BOOK is gone.
        out = run("sneak Steve off", "swap Steve", "inv Steve");
        assertEquals(1, count(out, "[server] effect give Steve"), out);
        assertFalse(out.contains("BOOK"), out);
    }

    @Test
    void vanillaUsesOfVouchersAreCancelled() throws Exception {
        start();
        // Placing, eating, using on an entity, left click and swap are each cancelled for this
        // voucher, a physical click is allowed, and none of them takes a use.
        String out = run("join Steve", "vvoucher give example Steve", "place Steve", "eat Steve", "entity Steve",
                "click Steve left", "swap Steve", "click Steve physical");
        assertEquals("cancelled\ncancelled\ncancelled\ncancelled\ncancelled\ncancelled\nallowed\n",
                out.substring(out.indexOf("cancelled")), out);
        assertTrue(run("inv Steve").contains("usage-left=3"));
        // A right click with the voucher in the off hand redeems it, and one item stays in that
        // hand.
        out = run("offhand Steve", "click Steve right off", "inv Steve");
        assertTrue(out.contains("[server] give Steve diamond"), out);
        assertTrue(out.contains("off hand: PAPER x1"), out);
        // While sneaking, the same off-hand click ends in a cancel.
        assertTrue(run("sneak Steve on", "click Steve right off").endsWith("cancelled\n"));
    }

    @Test
    void disabledVoucherItemKeepsVanillaBehaviour() throws Exception {
        start();
        // Disabling after the give leaves an item whose id no longer resolves: right click logs
        // that and is allowed, while placing stays cancelled.
        run("join Steve", "vvoucher give example Steve", "vvoucher disable example");
        String out = run("click Steve right");
        assertTrue(out.contains("A voucher item references a missing voucher id: example\nallowed\n"), out);
        assertTrue(run("place Steve").endsWith("cancelled\n"));
    }

    @Test
    void standInsOn() throws Exception {
        write("vouchers/extra.yml", "named:\n  Name: \"%player_name%\"\n  Command: \"say %player_name%\"\n"
                + "hdb:\n  Material: HDB-12345\n"
                + "head:\n  Material: PLAYER_HEAD\n  Texture: abc123\n"
                + "small:\n  MaxStackSize: 2\n");
        // Starts with PlaceholderAPI and HeadDatabase switched on in the console.
        start("PlaceholderAPI", "HeadDatabase");
        String out = run("join Steve", "vvoucher give named Steve", "sneak Steve on", "click Steve right",
                "vvoucher give hdb Steve", "vvoucher give head Steve", "vvoucher give small Steve 5", "inv Steve");
        assertTrue(out.contains("[server] say Steve"), out);
        // The named voucher's slot is free after the click, so hdb takes slot 0.
        assertTrue(out.contains("slot 0: PLAYER_HEAD x1 name=hdb") && out.contains("head=hdb-12345"), out);
        assertTrue(out.contains("texture=abc123"), out);
        // Five small vouchers with MaxStackSize 2 split into stacks of 2, 2 and 1.
        assertTrue(out.contains("slot 2: PAPER x2 name=small") && out.contains("slot 3: PAPER x2 name=small")
                && out.contains("slot 4: PAPER x1 name=small"), out);
    }

    @Test
    void standInsOff() throws Exception {
        write("vouchers/extra.yml", "named:\n  Name: \"%player_name%\"\nhdb:\n  Material: HDB-12345\n");
        start();
        String out = run("join Steve", "vvoucher give named Steve", "vvoucher give hdb Steve", "inv Steve");
        // Without those plug-ins, %player_name% stays as written and the HDB voucher becomes a
        // plain PLAYER_HEAD after a logged warning.
        assertTrue(out.contains("HeadDatabase item requested but HeadDatabase is not installed: 12345"), out);
        assertTrue(out.contains("slot 0: PAPER x1 name=%player_name%"), out);
        assertTrue(out.contains("slot 1: PLAYER_HEAD x1 name=hdb") && !out.contains("head="), out);
    }
}

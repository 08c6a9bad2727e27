/*
 * Drives the /vvoucher command through console lines and checks its output, the files it writes
 * and players' inventories. It covers startup defaults, help and its permission, reload, and give,
 * giveall and getall with full inventories. It also covers enable and disable, run-event, tab
 * completion, language choice and error messages. Each test starts a fresh plug-in in its own
 * temporary folder, and ConsoleHarness strips colour codes from the output before the checks.
 */
package hu.evviro.vvoucher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class CommandTest extends ConsoleHarness {

    @Test
    void startWritesDefaultFilesLoadsVouchersAndRegistersCommandAndListeners() throws Exception {
        String log = start();
        // Start copies these default language, event and voucher files into the data folder.
        for (String file : new String[] {"lang/en.yml", "lang/hu.yml", "events/example.yml", "vouchers/example.yml"}) {
            assertTrue(Files.exists(dataFolder().resolve(file)), file);
        }
        assertTrue(log.contains("VVoucher enabled with 4 voucher(s), enabled 3 voucher(s)."), log);
        assertFalse(log.contains("Config Error"), log);
        assertEquals(1, plugin.getEventManager().getAllEvents().size());
        // Steve is given the example voucher and then tries to place it; the last output line
        // shows the placing was cancelled.
        String out = run("join Steve op", "vvoucher give example Steve", "place Steve");
        assertTrue(out.contains("You received 1x Diamond Voucher"), out);
        assertTrue(out.endsWith("cancelled\n"), out);
    }

    @Test
    void helpNeedsPermission() throws Exception {
        start();
        String help = run("vvoucher help");
        // The console sees all eight subcommand lines, and a bare /vvoucher prints the same help.
        assertEquals(8, count(help, "[console] /vvoucher "), help);
        assertEquals(help, run("vvoucher"));
        // Alex has no permission yet, so help is denied with a single prefixed line.
        String denied = run("join Alex", "as Alex vvoucher help");
        assertEquals("[Alex] [Voucher] You don't have permission to do that.\n", denied);
        // Once vvoucher.help is granted, the bare command shows help to Alex.
        assertTrue(run("perm Alex vvoucher.help", "as Alex vvoucher").contains("[Alex] /vvoucher give"));
    }

    @Test
    void reloadPutsChangedVoucherFileInForce() throws Exception {
        start();
        // A voucher file written after start stays unknown until reload reads the vouchers folder
        // again.
        String voucher = "fresh:\n  Command: \"say hi\"\n";
        write("vouchers/fresh.yml", voucher);
        assertTrue(run("join Steve", "vvoucher give fresh Steve").contains("Voucher fresh does not exist"));
        assertTrue(run("vvoucher reload").contains("reloaded"));
        assertTrue(run("vvoucher give fresh Steve").contains("Gave 1x fresh to Steve"));
    }

    @Test
    void giveFillsInventoryAndTellsSenderAndTargetUnlessSilent() throws Exception {
        start();
        String out = run("join Steve", "vvoucher give example Steve 2");
        assertTrue(out.contains("[console] [Voucher] Gave 2x Diamond Voucher to Steve."), out);
        assertTrue(out.contains("[Steve] [Voucher] You received 2x Diamond Voucher."), out);
        // The -s flag keeps the target from being told, so no Steve line appears.
        String silent = run("vvoucher give example Steve 1 -s");
        assertFalse(silent.contains("[Steve]"), silent);
        String inv = run("inv Steve");
        // Each example voucher sits in its own slot: 2 + 1 gives three slots, each showing three
        // uses.
        assertEquals(3, count(inv, "vvoucher:voucher-id=example"), inv);
        assertTrue(inv.contains("Uses left: 3/3"), inv);
        // 3 + 34 = 37 vouchers for 36 slots, so exactly one is dropped into the world and every
        // slot holds one.
        String full = run("vvoucher give example Steve 34");
        assertEquals(1, count(full, "[world] dropped at 0.0, 64.0, 0.0: PAPER x1"), full);
        assertEquals(36, count(run("inv Steve"), "vvoucher:voucher-id=example"));
    }

    @Test
    void giveallGivesEveryOnlinePlayer() throws Exception {
        start();
        String out = run("join Steve", "join Alex", "vvoucher giveall lucky 2");
        assertTrue(out.contains("[Steve] [Voucher] You received 2x Lucky Voucher."), out);
        assertTrue(out.contains("[Alex] [Voucher] You received 2x Lucky Voucher."), out);
        assertTrue(out.contains("to 2 online player(s)"), out);
        assertTrue(run("inv Alex").contains("NAME_TAG x2"));
        // Alex already holds Lucky Vouchers in one slot, so 35 more examples fill the other 35;
        // the giveall then fits Steve's copy but drops Alex's.
        String full = run("vvoucher give example Alex 35 -s", "vvoucher giveall example 1");
        assertEquals(1, count(full, "[world] dropped at"), full);
    }

    @Test
    void getallGivesEveryEnabledVoucherOnly() throws Exception {
        start();
        run("join Steve");
        String out = run("vvoucher getall Steve 1");
        // Only the three enabled vouchers are given, each into its own slot, and disabled-example
        // is left out.
        assertTrue(out.contains("(3 voucher(s))"), out);
        String inv = run("inv Steve");
        assertEquals(3, count(inv, "slot "), inv);
        assertFalse(inv.contains("disabled-example"), inv);
        // After 32 more examples, 35 of the 36 slots are used, and exactly one item, the BOOK, is
        // expected to be dropped.
        String full = run("vvoucher give example Steve 32", "vvoucher getall Steve 1");
        assertEquals(1, count(full, "[world] dropped at 0.0, 64.0, 0.0: BOOK"), full);
    }

    @Test
    void enableAndDisableWriteTheFileAndChangeWhatCanBeGiven() throws Exception {
        start();
        // Disabling writes Enable: false into the voucher's file and makes give refuse it, while
        // enabling the disabled voucher makes it givable.
        assertTrue(run("vvoucher disable example").contains("is now disabled"));
        assertTrue(Files.readString(dataFolder().resolve("vouchers/example.yml")).contains("Enable: false"));
        assertTrue(run("join Steve", "vvoucher give example Steve").contains("does not exist or is disabled"));
        assertTrue(run("vvoucher enable disabled-example").contains("is now enabled"));
        assertTrue(run("vvoucher give disabled-example Steve").contains("Gave 1x Disabled Voucher"));
    }

    @Test
    void runEventDispatchesRewardWithPlaceholdersAndMessages() throws Exception {
        start();
        // Min and Max are both 4, so %local-random% is always 4, and the single entry has Chance
        // 1; running the event twice yields two commands and two messages, with the &7 stripped by
        // the harness.
        write("events/single.yml", "single:\n  only:\n    Chance: 1\n    Command: \"give %player% stone %local-random%\"\n"
                + "    Random:\n      Min: 4\n      Max: 4\n    Message-Chat: \"&7Got %local-random% for %player%\"\n");
        String out = run("vvoucher reload", "join Steve", "vvoucher run-event single Steve 2");
        assertEquals(2, count(out, "[server] give Steve stone 4\n"), out);
        assertEquals(2, count(out, "[Steve] Got 4 for Steve\n"), out);
        assertTrue(out.contains("Ran event single 2x for Steve."), out);
    }

    @Test
    void tabCompletesSubcommandsVouchersAndEvents() throws Exception {
        start();
        // Only the subcommands that start with g are offered.
        assertEquals("[tab] give giveall getall\n", run("tab vvoucher g"));
        // Give completes enabled vouchers only, while enable offers only the disabled one.
        assertEquals("[tab] example lucky warrior\n", run("tab vvoucher give "));
        assertEquals("[tab] disabled-example\n", run("tab vvoucher enable "));
        // The partial id ex narrows the events to example.
        assertEquals("[tab] example\n", run("tab vvoucher run-event ex"));
    }

    @Test
    void hungarianLanguageAndFallbackToEnglish() throws Exception {
        start();
        // Rewriting config.yml and reloading switches the help to the Hungarian file.
        write("config.yml", "language: hu\nversion-check:\n  enabled: false\n");
        String out = run("vvoucher reload", "vvoucher help");
        assertTrue(out.contains("[console] /vvoucher give <utalvány> [játékos] [darab]"), out);
        // A language with no file logs a warning and falls back to English, and the reload still
        // succeeds.
        write("config.yml", "language: xx\nversion-check:\n  enabled: false\n");
        out = run("vvoucher reload");
        assertTrue(out.contains("Language file lang/xx.yml was not found"), out);
        assertTrue(out.contains("reloaded"), out);
    }

    @Test
    void commandErrors() throws Exception {
        start();
        run("join Steve");
        assertTrue(run("vvoucher give example").contains("From the console you must name a player."));
        assertTrue(run("vvoucher give example Nobody").contains("No online player named Nobody."));
        // A 0 and a non-number amount both give the at-least-1 message.
        assertTrue(run("vvoucher give example Steve 0").contains("at least 1"));
        assertTrue(run("vvoucher giveall example x").contains("at least 1"));
        // From the console, getall needs a player, and 2 alone does not count as one.
        assertTrue(run("vvoucher getall 2").contains("From the console you must name a player."));
        assertTrue(run("vvoucher give nothing Steve").contains("Voucher nothing does not exist"));
        assertTrue(run("vvoucher run-event nothing Steve").contains("Event nothing does not exist."));
        assertTrue(run("vvoucher frobnicate").contains("Usage: /vvoucher"));
        // Voucher and event ids are matched without regard to case.
        assertTrue(run("vvoucher give EXAMPLE Steve").contains("Gave 1x Diamond Voucher"));
        assertTrue(run("vvoucher run-event EXAMPLE Steve").contains("[server] give Steve"));
        // Only the one successful give added an item, so slot 1 stays empty.
        assertFalse(run("inv Steve").contains("slot 1"));
    }
}

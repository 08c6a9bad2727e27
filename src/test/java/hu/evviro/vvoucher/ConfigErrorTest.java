/*
 * Writes voucher and event files with one bad setting per entry, plus a file that is not valid
 * YAML. It then checks that start logs each problem as file -> path: message and loads the rest.
 * It also checks that the bad entries stay out of give and run-event.
 */
package hu.evviro.vvoucher;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ConfigErrorTest extends ConsoleHarness {

    @Test
    void invalidVoucherAndEventSettingsAreLoggedAndSkipped() throws Exception {
        write("vouchers/bad.yml", "unknownMaterial:\n  Material: NOT_A_THING\nbadHdb:\n  Material: HDB-abc\n"
                + "noUses:\n  Usage: 0\nbadAction:\n  Action: DOUBLE CLICK\n"
                + "badChance:\n  Random-Command:\n    a:\n      Chance: 2.5\n      Command: say a\n"
                + "badRange:\n  Command: say b\n  Random:\n    Min: 5\n    Max: 1\n");
        write("events/bad.yml", "broken:\n  noCommand:\n    Chance: 1\n");
        // The unclosed flow list makes the whole file fail to parse, and the failure is reported
        // once for the file.
        write("vouchers/broken.yml", "a: [unclosed\n");
        String log = start();
        String prefix = "[VVoucher] WARNING: [Config Error] bad.yml -> ";
        for (String expected : new String[] {
            "unknownMaterial.Material: Unknown material: NOT_A_THING",
            "badHdb.Material: HDB material must look like HDB-12345.",
            "noUses.Usage: Usage must be at least 1.",
            "badAction.Action: Unknown action: DOUBLE CLICK",
            "badChance.Random-Command.a.Chance: Chance is required and must be a number.",
            "badChance.Random-Command: No valid random command entries were found.",
            "badRange.Random: Random Min cannot be greater than Max.",
            "broken.noCommand.Command: Command is required.",
            "broken: No valid rewards were found in this event."}) {
            assertTrue(log.contains(prefix + expected), expected + " in " + log);
        }
        assertTrue(log.contains("[Config Error] broken.yml: Invalid YAML syntax"), log);
        assertTrue(log.contains("VVoucher enabled with 6 voucher(s)"), log);
        // Entries with errors are skipped, so unknownMaterial cannot be given and broken cannot be
        // run.
        assertTrue(run("vvoucher give unknownMaterial Steve").contains("does not exist"));
        assertTrue(run("vvoucher run-event broken Steve").contains("Event broken does not exist."));
    }
}

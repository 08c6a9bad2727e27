package hu.evviro.vvoucher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.io.TempDir;

import stubs.ServerConsole;

/**
 * Loads the plug-in through its plugin.yml into the server stand-in's console, in a temporary
 * server folder, and runs console lines against it. Output comes back with colour codes removed.
 */
abstract class ConsoleHarness {
    @TempDir
    Path root;
    ServerConsole console;
    VVoucherPlugin plugin;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** Writes a file into plugins/VVoucher before or after the start. */
    void write(String path, String text) throws Exception {
        Path file = dataFolder().resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    Path dataFolder() {
        return root.resolve("plugins/VVoucher");
    }

    /** Starts with the update check off, unless a test wrote its own config.yml. */
    String start(String... standIns) throws Exception {
        if (!Files.exists(dataFolder().resolve("config.yml"))) {
            write("config.yml", "language: en\nversion-check:\n  enabled: false\n");
        }
        console = new ServerConsole(root.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        for (String standIn : standIns) {
            console.enableStandIn(standIn);
        }
        plugin = (VVoucherPlugin) console.load(getClass().getClassLoader());
        return output();
    }

    /** Runs the lines and returns what they printed. */
    String run(String... lines) throws Exception {
        for (String line : lines) {
            console.handle(line);
        }
        return output();
    }

    private String output() {
        String text = out.toString(StandardCharsets.UTF_8).replaceAll("§.", "");
        out.reset();
        return text;
    }

    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }
}

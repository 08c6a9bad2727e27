/*
 * Checks the plug-in's update notice: each run points config.yml at a local HTTP server whose
 * metadata names a chosen release, then starts the plug-in and has Steve and Alex join. A newer
 * release must reach the console and Steve only; an equal or older release reaches nobody.
 */
package hu.evviro.vvoucher;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import hu.evviro.vvoucher.update.VersionChecker;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class UpdateCheckTest extends ConsoleHarness {

    /** Serves maven-metadata.xml with the given release on this machine while the plug-in starts. */
    private String startAgainst(String release) throws Exception {
        // Port 0 lets the system pick a free port, which the config line below reads back.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = ("<metadata>\n<versioning>\n<release>" + release + "</release>\n</versioning>\n</metadata>")
                .getBytes(StandardCharsets.UTF_8);
        http.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        try {
            write("config.yml", "version-check:\n  metadata-url: http://127.0.0.1:" + http.getAddress().getPort()
                    + "/maven-metadata.xml\n");
            // Startup and the joins run inside the try, so the server still answers while the
            // plug-in checks, and it is stopped even when they throw.
            return start() + run("join Steve op", "join Alex");
        } finally {
            http.stop(0);
        }
    }

    @Test
    void operatorIsToldOfNewerRelease() throws Exception {
        String out = startAgainst("1.1.0");
        assertTrue(out.contains("A new VVoucher version is available: current=1.0.0, latest=1.1.0"), out);
        assertTrue(out.contains("[Steve] [Voucher] A new version is available: 1.1.0 (current: 1.0.0)"), out);
        assertFalse(out.contains("[Alex]"), out);
    }

    @Test
    void olderOrEqualReleaseTellsNobody() throws Exception {
        assertFalse(startAgainst("1.0.0").contains("new version"));
        assertFalse(startAgainst("0.10.9").contains("new version"));
    }

    @Test
    void versionPartsCompareAsNumbers() throws Exception {
        Method compare = VersionChecker.class.getDeclaredMethod("compareVersions", String.class, String.class);
        compare.setAccessible(true);
        VersionChecker checker = new VersionChecker(null);
        // As text 1.10 sorts before 1.2; as numbers 2 is below 10, so the result must be negative.
        assertTrue((int) compare.invoke(checker, "1.2", "1.10") < 0);
        assertTrue((int) compare.invoke(checker, "1.0-SNAPSHOT", "1.0") > 0);
    }
}

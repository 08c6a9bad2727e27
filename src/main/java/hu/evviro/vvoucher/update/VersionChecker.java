/*
 * Checks a remote Maven metadata file for a newer release and tells server operators about it.
 * checkForUpdates reads the config on the calling thread, then fetches and parses the metadata on
 * an async task. The result goes into volatile fields that main-thread callers read later. When
 * the remote release is newer, the task hops back to the main thread to message online operators.
 * notifyPlayerIfNeeded reuses the stored flag and does nothing until a check has found an update.
 */
package hu.evviro.vvoucher.update;

import hu.evviro.vvoucher.VVoucherPlugin;
import hu.evviro.vvoucher.config.PlaceholderMap;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class VersionChecker {
    /**
     * Captures the text of the first release element, ignoring case. The whole response is joined
     * without line breaks before matching, so the tag may span what were separate lines.
     */
    private static final Pattern RELEASE_PATTERN = Pattern.compile("<release>([^<]+)</release>", Pattern.CASE_INSENSITIVE);
    private final VVoucherPlugin plugin;
    /**
     * Written by the async task and read from the main thread, hence volatile. It stays null until
     * a check finds a release.
     */
    private volatile String latestVersion;
    private volatile boolean updateAvailable;

    public VersionChecker(VVoucherPlugin plugin) {
        this.plugin = plugin;
    }

    public void checkForUpdates() {
        if (!plugin.getConfig().getBoolean("version-check.enabled", true)) {
            return;
        }

        String metadataUrl = plugin.getConfig().getString(
                "version-check.metadata-url",
                "https://repo.vouchers.example/releases/example/VVoucher/maven-metadata.xml"
        );
        // A blank configured URL disables the check, just as the enabled flag does.
        if (metadataUrl == null || metadataUrl.trim().isEmpty()) {
            return;
        }

        // The HTTP request runs off the main thread, so a slow host, bounded by the 5000 ms
        // connect and read timeouts, never stalls the server.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                String latest = fetchLatestVersion(metadataUrl.trim());
                // If no release tag is found, the previous latestVersion and updateAvailable
                // values stay as they were.
                if (latest == null || latest.trim().isEmpty()) {
                    return;
                }
                latestVersion = latest.trim();

                String currentVersion = plugin.getDescription().getVersion();
                updateAvailable = compareVersions(currentVersion, latestVersion) < 0;
                if (!updateAvailable) {
                    return;
                }

                plugin.getLogger().info("A new VVoucher version is available: current=" + currentVersion
                        + ", latest=" + latestVersion);
                // Player messaging is scheduled back onto the main thread rather than run from the
                // async task.
                Bukkit.getScheduler().runTask(plugin, this::notifyOnlineOperators);
            } catch (Exception ex) {
                plugin.getLogger().warning("Could not check for VVoucher updates: " + ex.getMessage());
            }
        });
    }

    public void notifyPlayerIfNeeded(Player player) {
        if (!updateAvailable || player == null || !player.isOp()) {
            return;
        }
        sendUpdateMessage(player);
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    private void notifyOnlineOperators() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.isOp()) {
                sendUpdateMessage(player);
            }
        }
    }

    private void sendUpdateMessage(Player player) {
        plugin.getMessageService().send(player, "update-available", PlaceholderMap.create()
                .with("current-version", plugin.getDescription().getVersion())
                .with("latest-version", latestVersion == null ? "" : latestVersion));
    }

    private String fetchLatestVersion(String metadataUrl) throws Exception {
        // An HTTP error status makes getInputStream throw. The exception propagates to the
        // caller's catch block and is logged as a warning.
        HttpURLConnection connection = (HttpURLConnection) new URL(metadataUrl).openConnection();
        connection.setRequestMethod("GET");
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        connection.setRequestProperty("User-Agent", "VVoucher-VersionChecker");

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                connection.getInputStream(),
                StandardCharsets.UTF_8))) {
            StringBuilder response = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            Matcher matcher = RELEASE_PATTERN.matcher(response.toString());
            if (!matcher.find()) {
                return null;
            }
            return matcher.group(1).trim();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Any run of non-digits acts as a separator, and a missing part counts as 0. Example: current
     * "1.2" against latest "1.10" splits into [1,2] and [1,10]; index 1 compares 2 with 10 and
     * returns a negative value, so an update is reported. If every numeric part ties, a
     * case-insensitive comparison of what is left without digits and dots decides: "1.0-SNAPSHOT"
     * against "1.0" is positive, so no update, and "1.0" against "1.0.0" ties.
     */
    private int compareVersions(String current, String latest) {
        String[] currentParts = current.split("[^0-9]+");
        String[] latestParts = latest.split("[^0-9]+");
        int maxLength = Math.max(currentParts.length, latestParts.length);

        for (int index = 0; index < maxLength; index++) {
            int currentValue = parseVersionPart(currentParts, index);
            int latestValue = parseVersionPart(latestParts, index);
            if (currentValue != latestValue) {
                return Integer.compare(currentValue, latestValue);
            }
        }

        return current.replaceAll("[0-9.]+", "").compareToIgnoreCase(latest.replaceAll("[0-9.]+", ""));
    }

    private int parseVersionPart(String[] parts, int index) {
        // A version that starts with a non-digit yields an empty first element, which counts here
        // as 0.
        if (index >= parts.length || parts[index] == null || parts[index].isEmpty()) {
            return 0;
        }

        try {
            // A part too large for an int throws NumberFormatException and is treated as 0.
            return Integer.parseInt(parts[index]);
        } catch (NumberFormatException ex) {
            return 0;
        }
    }
}

/*
 * Runs text through PlaceholderAPI when that plugin is enabled. It reaches PlaceholderAPI by
 * reflection, so this class loads and works without it installed. Null or empty text becomes an
 * empty string, and any lookup or parsing failure is logged and the text is returned unchanged.
 */
package hu.evviro.vvoucher.text;

import hu.evviro.vvoucher.VVoucherPlugin;

import java.lang.reflect.Method;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public final class PlaceholderService {
    private final VVoucherPlugin plugin;

    public PlaceholderService(VVoucherPlugin plugin) {
        this.plugin = plugin;
    }

    public String apply(OfflinePlayer player, String input) {
        if (input == null || input.isEmpty()) {
            return "";
        }
        if (!Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            return input;
        }

        try {
            Class<?> placeholderApi = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            Method method = placeholderApi.getMethod("setPlaceholders", OfflinePlayer.class, String.class);
            // setPlaceholders is static, so the receiver is null. If the call returns anything
            // other than a String, the original input is used instead.
            Object result = method.invoke(null, player, input);
            return result instanceof String ? (String) result : input;
        } catch (Throwable throwable) {
            plugin.getLogger().warning("PlaceholderAPI could not parse text: " + throwable.getMessage());
            return input;
        }
    }
}

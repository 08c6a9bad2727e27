/*
 * Looks up the server plugin named VVoucher and returns its API, or null when that plugin is
 * absent, is not a VVoucherPlugin or is disabled, so callers must check for null.
 */
package hu.evviro.vvoucher.api;

import hu.evviro.vvoucher.VVoucherPlugin;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Static access helper for consuming plugins.
 */
public final class VVoucherProvider {

    private VVoucherProvider() {
    }

    public static VVoucherApi get() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("VVoucher");
        if (!(plugin instanceof VVoucherPlugin) || !plugin.isEnabled()) {
            return null;
        }

        return ((VVoucherPlugin) plugin).getApi();
    }
}

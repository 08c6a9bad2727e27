/*
 * On each player join, hands the joining player to the plugin's version checker, which decides
 * whether to notify them.
 */
package hu.evviro.vvoucher.listener;

import hu.evviro.vvoucher.VVoucherPlugin;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Lets the version checker notify players on join when needed.
 */
public final class VersionNotifyListener implements Listener {
    private final VVoucherPlugin plugin;

    public VersionNotifyListener(VVoucherPlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The checker is fetched from the plugin on every join rather than kept in a field.
        plugin.getVersionChecker().notifyPlayerIfNeeded(event.getPlayer());
    }
}

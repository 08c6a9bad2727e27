/* Stand-in of the PlaceholderAPI plug-in's static entry point, for running the plug-in outside a server. */
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;

/** Fills the placeholders it knows: %player_name%. */
public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        return player == null ? text : text.replace("%player_name%", player.getName());
    }
}

/*
 * Turns configured click names and Bukkit input events into one shared set of click kinds, so a
 * configured trigger can be compared with what a player actually did. Whether the player is
 * sneaking picks the SHIFT variant in both event mappers.
 */
package hu.evviro.vvoucher.voucher;

import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public enum ClickAction {
    RIGHT_CLICK("RIGHT CLICK"),
    LEFT_CLICK("LEFT CLICK"),
    MIDDLE_CLICK("MIDDLE CLICK"),
    SHIFT_RIGHT_CLICK("SHIFT + RIGHT CLICK"),
    SHIFT_LEFT_CLICK("SHIFT + LEFT CLICK"),
    SHIFT_MIDDLE_CLICK("SHIFT + MIDDLE CLICK"),
    HAND_SWITCH("HAND SWITCH"),
    SHIFT_HAND_SWITCH("SHIFT + HAND SWITCH");

    /**
     * Holds the human-readable spelling that fromConfig matches against.
     */
    private final String configValue;

    ClickAction(String configValue) {
        this.configValue = configValue;
    }

    /**
     * Trims and upper-cases the input and turns underscores into spaces before a case-insensitive
     * match. For example, "right_click" becomes "RIGHT CLICK" and matches RIGHT_CLICK. Blank input
     * defaults to SHIFT_RIGHT_CLICK, while unmatched text returns null, which callers must handle.
     */
    public static ClickAction fromConfig(String input) {
        if (input == null || input.trim().isEmpty()) {
            return SHIFT_RIGHT_CLICK;
        }
        String normalized = input.trim().toUpperCase().replace('_', ' ');
        for (ClickAction action : values()) {
            if (action.configValue.equalsIgnoreCase(normalized)) {
                return action;
            }
        }
        return null;
    }

    /**
     * Only right and left clicks, in the air or on a block, map to a value. Physical and other
     * actions return null, and no MIDDLE_CLICK variant is ever produced here.
     */
    public static ClickAction fromInteract(PlayerInteractEvent event) {
        Action action = event.getAction();
        boolean sneaking = event.getPlayer().isSneaking();
        if (action == Action.RIGHT_CLICK_AIR || action == Action.RIGHT_CLICK_BLOCK) {
            return sneaking ? SHIFT_RIGHT_CLICK : RIGHT_CLICK;
        }
        if (action == Action.LEFT_CLICK_AIR || action == Action.LEFT_CLICK_BLOCK) {
            return sneaking ? SHIFT_LEFT_CLICK : LEFT_CLICK;
        }
        return null;
    }

    public static ClickAction fromSwap(PlayerSwapHandItemsEvent event) {
        return event.getPlayer().isSneaking() ? SHIFT_HAND_SWITCH : HAND_SWITCH;
    }
}

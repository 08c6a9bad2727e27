/*
 * Runs a named event for a player. It looks up the definition, picks one reward by weighted
 * chance, and rolls that reward's optional local random number. It then fills placeholders,
 * dispatches the reward's command as the console, and sends the reward's chat, title and
 * action-bar messages. The short overload passes a null voucher and zero counters, which leaves
 * the voucher placeholders empty. The chosen entry is returned, or null when the event is unknown
 * or has no usable reward.
 */
package hu.evviro.vvoucher.voucher;

import hu.evviro.vvoucher.VVoucherPlugin;
import hu.evviro.vvoucher.config.PlaceholderMap;
import hu.evviro.vvoucher.util.ColorUtil;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public final class EventExecutionService {
    private final VVoucherPlugin plugin;

    public EventExecutionService(VVoucherPlugin plugin) {
        this.plugin = plugin;
    }

    public VoucherDefinition.RandomCommandEntry executeEvent(String eventId, Player player) {
        return executeEvent(eventId, player, null, 0, 0, 0);
    }

    public VoucherDefinition.RandomCommandEntry executeEvent(String eventId, Player player, VoucherDefinition voucherContext, int randomAmount, int usageLeft, int usageMax) {
        EventDefinition eventDefinition = plugin.getEventManager().getEvent(eventId);
        if (eventDefinition == null) {
            plugin.getLogger().warning("Missing event reference: " + eventId);
            return null;
        }

        VoucherDefinition.RandomCommandEntry selectedReward = pickRandomReward(eventDefinition.getRewards());
        if (selectedReward == null) {
            plugin.getLogger().warning("Event " + eventDefinition.getId() + " does not contain a usable reward.");
            return null;
        }

        // The local random number is rolled once per execution, so the command and every message
        // see the same value.
        int localRandomNumber = resolveLocalRandom(selectedReward);
        PlaceholderMap placeholders = createPlaceholders(voucherContext, player, randomAmount, usageLeft, usageMax, localRandomNumber);

        if (selectedReward.hasCommand()) {
            // Local placeholders are substituted first, and PlaceholderAPI then runs on the
            // result.
            String renderedCommand = plugin.getPlaceholderService().apply(player, placeholders.apply(selectedReward.getCommand()));
            // The command runs with console permissions, not the player's.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), renderedCommand);
        }

        sendConfiguredMessages(player, selectedReward.getMessages(), placeholders);
        return selectedReward;
    }

    private PlaceholderMap createPlaceholders(VoucherDefinition voucherContext, Player player, int randomAmount, int usageLeft, int usageMax, int localRandom) {
        String voucherId = "";
        String voucherName = "";
        String voucherNameColorless = "";

        if (voucherContext != null) {
            voucherId = voucherContext.getId();
            voucherName = voucherContext.getName();
            voucherNameColorless = ColorUtil.stripColors(voucherContext.getName());
        }

        // The usageLeft argument is exposed under the current-usage key, and usageMax under
        // max-usage.
        return PlaceholderMap.create()
                .with("voucher-id", voucherId)
                .with("voucher-name", voucherName)
                .with("voucher-name-coroless", voucherNameColorless)
                .with("player", player.getName())
                .with("uuid", player.getUniqueId().toString())
                .with("random-amount", randomAmount)
                .with("current-usage", usageLeft)
                .with("max-usage", usageMax)
                .with("local-random", localRandom);
    }

    /**
     * Weighted draw: pick an integer from 1 to the total chance, then walk the running sum of
     * chances. Example: chances 3, 1, 6 give a total of 10. A draw of 4 passes the first entry at
     * 3 and stops at the second at 4; draws from 5 to 10 land on the third. A total below 1
     * returns null.
     */
    private VoucherDefinition.RandomCommandEntry pickRandomReward(List<VoucherDefinition.RandomCommandEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return null;
        }

        int totalChance = 0;
        for (VoucherDefinition.RandomCommandEntry entry : entries) {
            totalChance += entry.getChance();
        }

        if (totalChance < 1) {
            return null;
        }

        int draw = ThreadLocalRandom.current().nextInt(totalChance) + 1;
        int cursor = 0;
        for (VoucherDefinition.RandomCommandEntry entry : entries) {
            cursor += entry.getChance();
            if (draw <= cursor) {
                return entry;
            }
        }
        return entries.get(entries.size() - 1);
    }

    /**
     * Returns 0 when the reward has no Random range; otherwise it returns a uniform value with
     * both ends included. Example: Min 5 and Max 8 can yield 5, 6, 7 or 8, because the bound
     * passed is max plus one.
     */
    private int resolveLocalRandom(VoucherDefinition.RandomCommandEntry entry) {
        VoucherDefinition.RandomRange localRandomRange = entry.getLocalRandomRange();
        if (localRandomRange == null) {
            return 0;
        }
        if (localRandomRange.getMin() == localRandomRange.getMax()) {
            return localRandomRange.getMin();
        }
        return ThreadLocalRandom.current().nextInt(localRandomRange.getMin(), localRandomRange.getMax() + 1);
    }

    /**
     * Each channel is sent independently, and a blank chat or action-bar string is skipped.
     */
    private void sendConfiguredMessages(Player player, VoucherDefinition.VoucherMessageSet messages, PlaceholderMap placeholders) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        if (messages.getChatMessage() != null && !messages.getChatMessage().trim().isEmpty()) {
            player.sendMessage(plugin.getMessageService().format(messages.getChatMessage(), placeholders, player));
        }

        if (messages.getTitleMessage() != null) {
            String formattedTitle = plugin.getMessageService().format(messages.getTitleMessage().getTitle(), placeholders, player);
            String formattedSubTitle = messages.getTitleMessage().getSubTitle() == null ? "" :
                    plugin.getMessageService().format(messages.getTitleMessage().getSubTitle(), placeholders, player);
            // Title timings are in ticks: half a second fade-in, three seconds on screen, one
            // second fade-out.
            player.sendTitle(formattedTitle, formattedSubTitle, 10, 60, 20);
        }

        if (messages.getActionBarMessage() != null && !messages.getActionBarMessage().trim().isEmpty()) {
            String formattedActionBar = plugin.getMessageService().format(messages.getActionBarMessage(), placeholders, player);
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(formattedActionBar));
        }
    }
}

/*
 * Turns clicks with voucher items into rewards and cancels every other vanilla use of them.
 * onInteract and onSwap find the held voucher, resolve its definition and compare the click type
 * with the configured action. On a match they call useVoucher, which fires a cancellable
 * VVoucherUsage event and runs either a weighted random reward entry or the plain command. It then
 * sends messages, applies a potion and spends one use. Block placing, eating and entity clicks
 * with a voucher are only cancelled. Usage counts and the voucher id are read from and written to
 * the item through VoucherItemService.
 */
package hu.evviro.vvoucher.listener;

import hu.evviro.vvoucher.VVoucherPlugin;
import hu.evviro.vvoucher.api.event.VVoucherUsage;
import hu.evviro.vvoucher.config.PlaceholderMap;
import hu.evviro.vvoucher.util.ColorUtil;
import hu.evviro.vvoucher.voucher.ClickAction;
import hu.evviro.vvoucher.voucher.VoucherDefinition;
import hu.evviro.vvoucher.voucher.VoucherItemService;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Handles voucher activations and blocks the vanilla uses of voucher items.
 */
public final class VoucherListener implements Listener {
    /**
     * Source of the voucher manager, the logger, and the placeholder, message and event execution
     * services used below.
     */
    private final VVoucherPlugin plugin;
    /**
     * Built once per listener; every voucher check and every usage read or write on an item stack
     * goes through it.
     */
    private final VoucherItemService itemService;

    public VoucherListener(VVoucherPlugin plugin) {
        this.plugin = plugin;
        this.itemService = new VoucherItemService(plugin);
    }

    /**
     * HIGHEST priority runs after lower priorities, so this cancel comes later than theirs.
     * ignoreCancelled is not set, so clicks already cancelled by other listeners still reach this
     * handler.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        EquipmentSlot hand = event.getHand();
        // Physical interactions, such as stepping on a pressure plate, carry no hand and are
        // ignored.
        if (hand == null) {
            return;
        }

        // The stack comes from the hand that fired the event, so an off-hand click uses the
        // off-hand voucher.
        ItemStack itemStack = hand == EquipmentSlot.OFF_HAND
                ? event.getPlayer().getInventory().getItemInOffHand()
                : event.getPlayer().getInventory().getItemInMainHand();

        if (!itemService.isVoucher(itemStack)) {
            return;
        }

        // When the stored id has no definition, the warning is logged and the method returns
        // before any cancel, so the item's vanilla use goes ahead.
        VoucherDefinition definition = getDefinition(itemStack);
        if (definition == null) {
            return;
        }

        denyDefaultUse(event);

        // fromInteract may give null for actions with no click type, and those never use the
        // voucher.
        ClickAction action = ClickAction.fromInteract(event);
        if (action == null || action != definition.getAction()) {
            // Vanilla use is denied and the voucher is only used
            // when the configured click type matches.
            return;
        }

        // The hand is passed on so that the last use clears the right slot.
        useVoucher(event.getPlayer(), itemStack, definition, hand);
    }

    /**
     * ignoreCancelled is not set here either, so a swap another listener already cancelled can
     * still use the voucher.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onSwap(PlayerSwapHandItemsEvent event) {
        // The event holds the items as they would be after the swap, so the item held in the main
        // hand now is its off-hand item.
        boolean mainVoucher = itemService.isVoucher(event.getOffHandItem());
        boolean offVoucher = itemService.isVoucher(event.getMainHandItem());

        if (!mainVoucher && !offVoucher) {
            return;
        }

        // Cancelled when either hand holds a voucher, so a voucher can neither enter nor leave the
        // off hand by swapping.
        event.setCancelled(true);

        if (!mainVoucher) {
            // Hand swap is always denied, but only the main hand item may be used from it.
            return;
        }

        // The cancelled swap leaves the inventory as it was, so the main hand still holds the
        // voucher checked above.
        ItemStack itemStack = event.getPlayer().getInventory().getItemInMainHand();
        VoucherDefinition definition = getDefinition(itemStack);
        if (definition == null) {
            return;
        }

        // The swap uses the voucher only when fromSwap gives the definition's configured action.
        ClickAction action = ClickAction.fromSwap(event);
        if (action != definition.getAction()) {
            return;
        }

        useVoucher(event.getPlayer(), itemStack, definition, EquipmentSlot.HAND);
    }

    /**
     * ignoreCancelled skips events that are already cancelled; otherwise a voucher whose material
     * can be placed is kept from being placed.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        if (itemService.isVoucher(event.getItemInHand())) {
            event.setCancelled(true);
        }
    }

    /**
     * Eating or drinking a voucher item is stopped, so it is never consumed as food or potion.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (itemService.isVoucher(event.getItem())) {
            event.setCancelled(true);
        }
    }

    /**
     * Clicks on a point of an entity while holding a voucher in the hand that fired the event are
     * cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteractAtEntity(PlayerInteractAtEntityEvent event) {
        ItemStack itemStack = event.getHand() == EquipmentSlot.OFF_HAND
                ? event.getPlayer().getInventory().getItemInOffHand()
                : event.getPlayer().getInventory().getItemInMainHand();
        if (itemService.isVoucher(itemStack)) {
            event.setCancelled(true);
        }
    }

    /**
     * Plain entity clicks get the same check as the at-entity event above.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onInteractEntity(PlayerInteractEntityEvent event) {
        ItemStack itemStack = event.getHand() == EquipmentSlot.OFF_HAND
                ? event.getPlayer().getInventory().getItemInOffHand()
                : event.getPlayer().getInventory().getItemInMainHand();
        if (itemService.isVoucher(itemStack)) {
            event.setCancelled(true);
        }
    }

    /**
     * Looks up the definition by the id stored on the item. On a miss it logs a warning and
     * returns null, which every caller treats as "do nothing"; the warning repeats on each click
     * with such an item.
     */
    private VoucherDefinition getDefinition(ItemStack itemStack) {
        String voucherId = itemService.getVoucherId(itemStack);
        VoucherDefinition definition = plugin.getVoucherManager().getVoucher(voucherId);
        if (definition == null) {
            plugin.getLogger().warning("A voucher item references a missing voucher id: " + voucherId);
        }
        return definition;
    }

    /**
     * Besides setCancelled, both the item-use and the block-use results are set to DENY, so
     * neither the held item nor the clicked block reacts.
     */
    private void denyDefaultUse(PlayerInteractEvent event) {
        event.setCancelled(true);
        event.setUseItemInHand(Event.Result.DENY);
        event.setUseInteractedBlock(Event.Result.DENY);
    }

    private void useVoucher(Player player,
                            ItemStack itemStack,
                            VoucherDefinition definition,
                            EquipmentSlot hand) {
        // Both counts are read before anything runs, so placeholders show the count from before
        // this use, e.g. current-usage 3 with max-usage 5.
        int usageLeft = itemService.getUsageLeft(itemStack);
        int usageMax = itemService.getUsageMax(itemStack);

        // A stack with no uses left is removed without firing the event or giving rewards.
        if (usageLeft < 1) {
            player.getInventory().removeItem(itemStack);
            return;
        }

        // Fired before any reward; if a listener cancels it, nothing runs and no use is spent.
        VVoucherUsage usageEvent = new VVoucherUsage(player, definition, itemStack);
        Bukkit.getPluginManager().callEvent(usageEvent);
        if (usageEvent.isCancelled()) {
            return;
        }

        // One random amount is drawn per use and shared by the command, the messages and any
        // external event.
        int randomAmount = resolveRandom(definition);
        PlaceholderMap placeholders = PlaceholderMap.create()
                .with("voucher-id", definition.getId())
                .with("voucher-name", definition.getName())
                .with("voucher-name-coroless", ColorUtil.stripColors(definition.getName()))
                .with("player", player.getName())
                .with("uuid", player.getUniqueId().toString())
                .with("random-amount", randomAmount)
                .with("current-usage", usageLeft)
                .with("max-usage", usageMax);

        // Rewards, messages and the potion all run before the usage is written back to the item.
        executeConfiguredCommand(player, definition, placeholders, randomAmount, usageLeft, usageMax);
        sendConfiguredMessages(player, definition.getMessages(), placeholders);
        applyPotion(player, definition);

        // Example: usageLeft 3 stores 2. usageLeft 1 on a stack of 4 leaves 3 items with usage
        // reset to usageMax. usageLeft 1 on a single item clears that hand.
        int newUsage = usageLeft - 1;
        if (newUsage <= 0) {
            // Usage is stored on the whole stack. When the last use is spent, one item is taken
            // off and the rest start again at the full usage.
            if (itemStack.getAmount() > 1) {
                itemStack.setAmount(itemStack.getAmount() - 1);
                itemService.updateUsage(itemStack, definition, player, usageMax, usageMax);
            } else if (hand == EquipmentSlot.OFF_HAND) {
                player.getInventory().setItemInOffHand(new ItemStack(Material.AIR));
            } else {
                player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
            }
        } else {
            itemService.updateUsage(itemStack, definition, player, newUsage, usageMax);
        }
    }

    /**
     * With no range the result is 0. Otherwise both bounds are inclusive: min 2 and max 5 draw 2,
     * 3, 4 or 5, because nextInt excludes its upper bound and max is raised by 1.
     * ThreadLocalRandom throws IllegalArgumentException when min exceeds max.
     */
    private int resolveRandom(VoucherDefinition definition) {
        VoucherDefinition.RandomRange range = definition.getRandomRange();
        if (range == null) {
            return 0;
        }

        if (range.getMin() == range.getMax()) {
            return range.getMin();
        }

        return ThreadLocalRandom.current().nextInt(range.getMin(), range.getMax() + 1);
    }

    /**
     * A picked random entry replaces the plain command entirely; the plain command runs only when
     * no entry is picked and it is not blank. The voucher placeholders are applied first, then the
     * placeholder service, and the result runs as the console.
     */
    private void executeConfiguredCommand(Player player,
                                          VoucherDefinition definition,
                                          PlaceholderMap placeholders,
                                          int randomAmount,
                                          int usageLeft,
                                          int usageMax) {
        VoucherDefinition.RandomCommandEntry randomCommand = pickRandomCommand(definition.getRandomCommands());
        if (randomCommand != null) {
            executeRewardEntry(player, definition, randomCommand, randomAmount, usageLeft, usageMax);
            return;
        }

        String command = definition.getCommand();
        if (command == null || command.trim().isEmpty()) {
            return;
        }

        Bukkit.dispatchCommand(
                Bukkit.getConsoleSender(),
                plugin.getPlaceholderService().apply(player, placeholders.apply(command))
        );
    }

    /**
     * On an entry that has both, the event id takes precedence over the command. The entry's own
     * messages are sent either way, with local-random added to the placeholders. The external
     * event gets the shared amounts but not local-random.
     */
    private void executeRewardEntry(Player player,
                                    VoucherDefinition definition,
                                    VoucherDefinition.RandomCommandEntry entry,
                                    int randomAmount,
                                    int usageLeft,
                                    int usageMax) {
        int localRandom = resolveLocalRandom(entry);
        PlaceholderMap localPlaceholders = PlaceholderMap.create()
                .with("voucher-id", definition.getId())
                .with("voucher-name", definition.getName())
                .with("voucher-name-coroless", ColorUtil.stripColors(definition.getName()))
                .with("player", player.getName())
                .with("uuid", player.getUniqueId().toString())
                .with("random-amount", randomAmount)
                .with("current-usage", usageLeft)
                .with("max-usage", usageMax)
                .with("local-random", localRandom);

        if (entry.hasEventId()) {
            executeExternalEvent(player, definition, entry.getEventId(), randomAmount, usageLeft, usageMax);
        } else if (entry.hasCommand()) {
            String command = plugin.getPlaceholderService().apply(
                    player,
                    localPlaceholders.apply(entry.getCommand())
            );
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        }

        sendConfiguredMessages(player, entry.getMessages(), localPlaceholders);
    }

    private void executeExternalEvent(Player player,
                                      VoucherDefinition definition,
                                      String eventId,
                                      int randomAmount,
                                      int usageLeft,
                                      int usageMax) {
        plugin.getEventExecutionService().executeEvent(eventId, player, definition, randomAmount, usageLeft, usageMax);
    }

    /**
     * Chance values are weights, not percentages. Chances 1 and 3 give a total of 4 and a roll of
     * 1 to 4: roll 1 picks the first entry (cumulative 1) and rolls 2 to 4 the second (cumulative
     * 4), i.e. 25% and 75%. A null or empty list, or a total below 1, gives null, so the plain
     * command runs instead.
     */
    private VoucherDefinition.RandomCommandEntry pickRandomCommand(List<VoucherDefinition.RandomCommandEntry> entries) {
        if (entries == null || entries.isEmpty()) {
            return null;
        }

        int totalWeight = 0;
        // The chance value of each entry is treated as a weight.
        for (VoucherDefinition.RandomCommandEntry entry : entries) {
            totalWeight += entry.getChance();
        }

        if (totalWeight < 1) {
            return null;
        }

        // Adding 1 moves the roll into 1..totalWeight, so with the <= test each weight unit maps
        // to one entry and a zero-chance entry is never picked.
        int roll = ThreadLocalRandom.current().nextInt(totalWeight) + 1;
        int current = 0;
        for (VoucherDefinition.RandomCommandEntry entry : entries) {
            current += entry.getChance();
            if (roll <= current) {
                return entry;
            }
        }

        return entries.get(entries.size() - 1);
    }

    /**
     * Same inclusive draw as resolveRandom, using the entry's own range; gives 0 when the entry
     * has none.
     */
    private int resolveLocalRandom(VoucherDefinition.RandomCommandEntry entry) {
        VoucherDefinition.RandomRange range = entry.getLocalRandomRange();
        if (range == null) {
            return 0;
        }

        if (range.getMin() == range.getMax()) {
            return range.getMin();
        }

        return ThreadLocalRandom.current().nextInt(range.getMin(), range.getMax() + 1);
    }

    /**
     * Each channel is optional. Chat and action bar are skipped when null or blank. A title is
     * sent whenever a title message exists, with an empty subtitle if it has none. All text is
     * formatted through the message service with the same placeholders.
     */
    private void sendConfiguredMessages(Player player,
                                        VoucherDefinition.VoucherMessageSet messages,
                                        PlaceholderMap placeholders) {
        if (messages == null || messages.isEmpty()) {
            return;
        }

        if (messages.getChatMessage() != null && !messages.getChatMessage().trim().isEmpty()) {
            player.sendMessage(plugin.getMessageService().format(messages.getChatMessage(), placeholders, player));
        }

        if (messages.getTitleMessage() != null) {
            String title = plugin.getMessageService().format(messages.getTitleMessage().getTitle(), placeholders, player);
            String subTitle = messages.getTitleMessage().getSubTitle() == null
                    ? ""
                    : plugin.getMessageService().format(messages.getTitleMessage().getSubTitle(), placeholders, player);
            // Times are in ticks at 20 per second: 10 fade-in, 60 stay and 20 fade-out, i.e. 0.5
            // s, 3 s and 1 s.
            player.sendTitle(title, subTitle, 10, 60, 20);
        }

        if (messages.getActionBarMessage() != null && !messages.getActionBarMessage().trim().isEmpty()) {
            String actionBar = plugin.getMessageService().format(messages.getActionBarMessage(), placeholders, player);
            // The action bar is sent through the Spigot chat API as a TextComponent.
            player.spigot().sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(actionBar));
        }
    }

    private void applyPotion(Player player, VoucherDefinition definition) {
        VoucherDefinition.PotionData potionData = definition.getPotionData();
        if (potionData == null) {
            return;
        }

        // The type name is upper-cased, so the config may write it in any case (speed becomes
        // SPEED); unknown names are logged and no effect is applied.
        PotionEffectType type = PotionEffectType.getByName(potionData.getType().toUpperCase());
        if (type == null) {
            plugin.getLogger().warning("Invalid potion effect type in voucher " + definition.getId() + ": " + potionData.getType());
            return;
        }

        // Seconds become ticks and the level becomes a zero-based amplifier: 30 seconds at level 2
        // give 600 ticks and amplifier 1.
        PotionEffect effect = new PotionEffect(
                type,
                potionData.getDurationSeconds() * 20,
                potionData.getLevel() - 1
        );
        // The true flag forces the effect on even when the player already has one of that type.
        player.addPotionEffect(effect, true);
    }
}

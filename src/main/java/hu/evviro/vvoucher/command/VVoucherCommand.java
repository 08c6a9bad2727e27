/*
 * Dispatches the subcommand named by the first argument to help, reload, enable, disable, give,
 * giveall, getall and run-event handlers, each gated by its own permission node, and offers tab
 * completion for the same argument shapes. Give, getall and run-event parse their arguments the
 * same way: once every "-s" token is removed, an optional token is read as an amount if it parses
 * as an integer, otherwise as an online player's name followed by an optional amount. The amount
 * defaults to 1, and unparseable or non-positive amounts are rejected. Voucher items are built per
 * recipient by VoucherItemService and handed over through giveItem. All feedback goes through the
 * plugin's message service by key, with PlaceholderMap values.
 */
package hu.evviro.vvoucher.command;

import hu.evviro.vvoucher.VVoucherPlugin;
import hu.evviro.vvoucher.config.PlaceholderMap;
import hu.evviro.vvoucher.util.ColorUtil;
import hu.evviro.vvoucher.voucher.VoucherDefinition;
import hu.evviro.vvoucher.voucher.VoucherItemService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public final class VVoucherCommand implements CommandExecutor, TabCompleter {

    /**
     * Permission nodes, one per subcommand; each is checked through hasPermission before the
     * matching branch or handler runs, and the handlers themselves do no further permission
     * checks.
     */
    private static final String PERMISSION_HELP = "vvoucher.help";
    private static final String PERMISSION_RELOAD = "vvoucher.reload";
    private static final String PERMISSION_GIVE = "vvoucher.give";
    private static final String PERMISSION_GIVEALL = "vvoucher.giveall";
    private static final String PERMISSION_GETALL = "vvoucher.getall";
    private static final String PERMISSION_ENABLE = "vvoucher.enable";
    private static final String PERMISSION_DISABLE = "vvoucher.disable";
    private static final String PERMISSION_RUN_EVENT = "vvoucher.run-event";

    private final VVoucherPlugin plugin;
    private final VoucherItemService itemService;

    public VVoucherCommand(VVoucherPlugin plugin) {
        this.plugin = plugin;
        // The item service is created once per command instance and reused for every item this
        // executor hands out.
        this.itemService = new VoucherItemService(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every path through onCommand returns true, so Bukkit never falls back to printing the
        // registered usage text; bad input is reported through the "usage" and other message keys
        // instead.
        if (args.length == 0) {
            if (hasPermission(sender, PERMISSION_HELP)) {
                sendHelp(sender);
            }
            return true;
        }

        // Subcommand names are matched case-insensitively, so "GIVE" and "give" reach the same
        // branch.
        if (args[0].equalsIgnoreCase("help")) {
            if (!hasPermission(sender, PERMISSION_HELP)) {
                return true;
            }
            sendHelp(sender);
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            if (!hasPermission(sender, PERMISSION_RELOAD)) {
                return true;
            }
            // The success message is sent only after reloadPlugin returns.
            plugin.reloadPlugin();
            plugin.getMessageService().send(sender, "reload-success");
            return true;
        }

        if (args[0].equalsIgnoreCase("enable")) {
            if (!hasPermission(sender, PERMISSION_ENABLE)) {
                return true;
            }
            return handleToggle(sender, args, true);
        }

        if (args[0].equalsIgnoreCase("disable")) {
            if (!hasPermission(sender, PERMISSION_DISABLE)) {
                return true;
            }
            return handleToggle(sender, args, false);
        }

        if (args[0].equalsIgnoreCase("giveall")) {
            if (!hasPermission(sender, PERMISSION_GIVEALL)) {
                return true;
            }
            return handleGiveAll(sender, args);
        }

        if (args[0].equalsIgnoreCase("getall")) {
            if (!hasPermission(sender, PERMISSION_GETALL)) {
                return true;
            }
            return handleGetAll(sender, args);
        }

        if (args[0].equalsIgnoreCase("run-event")) {
            if (!hasPermission(sender, PERMISSION_RUN_EVENT)) {
                return true;
            }
            return handleRunEvent(sender, args);
        }

        // Any first argument that matched none of the branches above, and is not "give", is
        // answered with the usage message; only "give" continues past this point.
        if (!args[0].equalsIgnoreCase("give")) {
            plugin.getMessageService().send(sender, "usage");
            return true;
        }

        if (!hasPermission(sender, PERMISSION_GIVE)) {
            return true;
        }

        if (args.length < 2) {
            plugin.getMessageService().send(sender, "usage");
            return true;
        }

        // The voucher name is taken from args[1] directly, before "-s" tokens are filtered out.
        String voucherName = args[1];
        VoucherDefinition definition = plugin.getVoucherManager().getVoucher(voucherName);
        if (definition == null) {
            // When the lookup fails, the raw input fills all three voucher placeholders, since no
            // definition exists to supply an id or name.
            plugin.getMessageService().send(sender, "voucher-not-found", PlaceholderMap.create()
                    .with("voucher-id", voucherName)
                    .with("voucher-name", voucherName)
                    .with("voucher-name-coroless", voucherName));
            return true;
        }

        // The flag may appear anywhere; for "give key -s Steve 3" silent is true and positional
        // becomes [give, key, Steve, 3].
        boolean silent = containsSilentFlag(args);
        List<String> positional = getPositionalArgs(args);
        Player target;
        int amount;

        // Only "give" and the voucher name remain, so the sender gets one voucher, which requires
        // the sender to be a player.
        if (positional.size() == 2) {
            if (!(sender instanceof Player)) {
                plugin.getMessageService().send(sender, "console-needs-player");
                return true;
            }
            target = (Player) sender;
            amount = 1;
        } else {
            // A numeric third token is always an amount, never a player name: "give key 5" gives
            // the sender five, "give key Steve" gives Steve one, and "give key Steve x" yields -1
            // and is rejected below.
            String third = positional.get(2);
            if (isInteger(third)) {
                if (!(sender instanceof Player)) {
                    plugin.getMessageService().send(sender, "console-needs-player");
                    return true;
                }
                target = (Player) sender;
                amount = parseAmount(third);
            } else {
                Player possiblePlayer = Bukkit.getPlayerExact(third);
                if (possiblePlayer == null) {
                    plugin.getMessageService().send(sender, "player-not-found", PlaceholderMap.create().with("player", third));
                    return true;
                }
                target = possiblePlayer;
                // Positional arguments past the fourth are ignored.
                amount = positional.size() >= 4 ? parseAmount(positional.get(3)) : 1;
            }
        }

        // Catches zero, negative input and the -1 that parseAmount returns for text that is not an
        // integer.
        if (amount < 1) {
            plugin.getMessageService().send(sender, "invalid-amount");
            return true;
        }

        // createVoucherItem is called once per unit, each time with the target, and every item
        // goes through giveItem so overflow is dropped rather than lost.
        for (int i = 0; i < amount; i++) {
            ItemStack itemStack = itemService.createVoucherItem(definition, target);
            giveItem(target, itemStack);
        }

        PlaceholderMap placeholders = PlaceholderMap.create()
                .with("voucher-id", definition.getId())
                .with("voucher-name", definition.getName())
                .with("voucher-name-coroless", ColorUtil.stripColors(definition.getName()))
                .with("player", target.getName())
                .with("amount", amount);

        plugin.getMessageService().send(sender, "voucher-given-sender", placeholders);
        // The sender always gets the confirmation; the target is told too unless "-s" was given or
        // the sender gave to themselves.
        if (!silent && !sender.equals(target)) {
            plugin.getMessageService().send(target, "voucher-given-target", placeholders);
        }
        return true;
    }

    private boolean handleToggle(CommandSender sender, String[] args, boolean enabled) {
        if (args.length < 2) {
            plugin.getMessageService().send(sender, "usage");
            return true;
        }

        String voucherName = args[1];
        // Unlike give, this lookup passes true as a second argument.
        VoucherDefinition definition = plugin.getVoucherManager().getVoucher(voucherName, true);
        if (definition == null) {
            plugin.getMessageService().send(sender, "voucher-not-found", PlaceholderMap.create()
                    .with("voucher-id", voucherName)
                    .with("voucher-name", voucherName)
                    .with("voucher-name-coroless", voucherName));
            return true;
        }

        // If the manager reports failure, the command ends here without sending the sender any
        // message.
        if (!plugin.getVoucherManager().setVoucherEnabled(voucherName, enabled)) {
            return true;
        }

        // The message key follows the requested state, while the names come from the definition
        // found above.
        plugin.getMessageService().send(sender, enabled ? "voucher-enabled" : "voucher-disabled", PlaceholderMap.create()
                .with("voucher-id", definition.getId())
                .with("voucher-name", definition.getName())
                .with("voucher-name-coroless", ColorUtil.stripColors(definition.getName())));
        return true;
    }

    private boolean handleGiveAll(CommandSender sender, String[] args) {
        if (args.length < 2) {
            plugin.getMessageService().send(sender, "usage");
            return true;
        }

        String voucherName = args[1];
        VoucherDefinition definition = plugin.getVoucherManager().getVoucher(voucherName);
        if (definition == null) {
            plugin.getMessageService().send(sender, "voucher-not-found", PlaceholderMap.create()
                    .with("voucher-id", voucherName)
                    .with("voucher-name", voucherName)
                    .with("voucher-name-coroless", voucherName));
            return true;
        }

        boolean silent = containsSilentFlag(args);
        List<String> positional = getPositionalArgs(args);
        // The amount is the third positional token, e.g. "giveall key 3 -s" gives every online
        // player three vouchers with no per-player message.
        int amount = positional.size() >= 3 ? parseAmount(positional.get(2)) : 1;
        if (amount < 1) {
            plugin.getMessageService().send(sender, "invalid-amount");
            return true;
        }

        // Counts the players looped over, which is the number of online players when the loop ran;
        // it feeds the online-players placeholder.
        int givenPlayers = 0;
        for (Player player : Bukkit.getOnlinePlayers()) {
            for (int i = 0; i < amount; i++) {
                giveItem(player, itemService.createVoucherItem(definition, player));
            }
            givenPlayers++;

            // The sender is skipped here because they receive the summary message after the loop
            // instead.
            if (!silent && !sender.equals(player)) {
                plugin.getMessageService().send(player, "voucher-given-target", PlaceholderMap.create()
                        .with("voucher-id", definition.getId())
                        .with("voucher-name", definition.getName())
                        .with("voucher-name-coroless", ColorUtil.stripColors(definition.getName()))
                        .with("player", player.getName())
                        .with("amount", amount));
            }
        }

        // The summary is sent even when nobody is online, in which case online-players is 0 and no
        // items were created.
        plugin.getMessageService().send(sender, "voucher-giveall-sender", PlaceholderMap.create()
                .with("voucher-id", definition.getId())
                .with("voucher-name", definition.getName())
                .with("voucher-name-coroless", ColorUtil.stripColors(definition.getName()))
                .with("amount", amount)
                .with("online-players", givenPlayers));
        return true;
    }

    private boolean handleGetAll(CommandSender sender, String[] args) {
        // Positional index 0 is "getall" itself, so a lone "getall" means the sender receives one
        // of each enabled voucher.
        List<String> positional = getPositionalArgs(args);
        Player target;
        int amount;

        if (positional.size() == 1) {
            if (!(sender instanceof Player)) {
                plugin.getMessageService().send(sender, "console-needs-player");
                return true;
            }
            target = (Player) sender;
            amount = 1;
        } else {
            // Same rule as give, shifted one place left: "getall 2" gives the sender two of each,
            // while "getall Steve 2" gives Steve two of each.
            String second = positional.get(1);
            if (isInteger(second)) {
                if (!(sender instanceof Player)) {
                    plugin.getMessageService().send(sender, "console-needs-player");
                    return true;
                }
                target = (Player) sender;
                amount = parseAmount(second);
            } else {
                Player possiblePlayer = Bukkit.getPlayerExact(second);
                if (possiblePlayer == null) {
                    plugin.getMessageService().send(sender, "player-not-found", PlaceholderMap.create().with("player", second));
                    return true;
                }
                target = possiblePlayer;
                amount = positional.size() >= 3 ? parseAmount(positional.get(2)) : 1;
            }
        }

        if (amount < 1) {
            plugin.getMessageService().send(sender, "invalid-amount");
            return true;
        }

        // Only enabled vouchers are handed out, and voucherCount counts definitions, not items:
        // four enabled vouchers with amount 2 create eight items but report 4.
        List<VoucherDefinition> vouchers = plugin.getVoucherManager().getEnabledVouchers();
        int voucherCount = vouchers.size();
        for (VoucherDefinition definition : vouchers) {
            for (int i = 0; i < amount; i++) {
                giveItem(target, itemService.createVoucherItem(definition, target));
            }
        }

        plugin.getMessageService().send(sender, "voucher-getall-sender", PlaceholderMap.create()
                .with("player", target.getName())
                .with("amount", amount)
                .with("voucher-count", voucherCount));
        return true;
    }

    /** Adds the item to the player's inventory and drops at the player's feet what does not fit. */
    private void giveItem(Player player, ItemStack itemStack) {
        // addItem returns the stacks that did not fit, so each of them is dropped at the player's
        // location; when everything fits, nothing is dropped.
        for (ItemStack leftover : player.getInventory().addItem(itemStack).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
    }

    private boolean handleRunEvent(CommandSender sender, String[] args) {
        // Here the event id is read from the filtered positional list, so a "-s" token before it
        // is skipped.
        List<String> positional = getPositionalArgs(args);
        if (positional.size() < 2) {
            plugin.getMessageService().send(sender, "usage");
            return true;
        }

        String eventId = positional.get(1);
        // The event's existence is checked once, before any execution, and an unknown id stops the
        // command before the target is resolved.
        if (plugin.getEventManager().getEvent(eventId) == null) {
            plugin.getMessageService().send(sender, "event-not-found", PlaceholderMap.create().with("event-id", eventId));
            return true;
        }

        Player target;
        int amount;
        if (positional.size() == 2) {
            if (!(sender instanceof Player)) {
                plugin.getMessageService().send(sender, "console-needs-player");
                return true;
            }
            target = (Player) sender;
            amount = 1;
        } else {
            String third = positional.get(2);
            if (isInteger(third)) {
                if (!(sender instanceof Player)) {
                    plugin.getMessageService().send(sender, "console-needs-player");
                    return true;
                }
                target = (Player) sender;
                amount = parseAmount(third);
            } else {
                Player possiblePlayer = Bukkit.getPlayerExact(third);
                if (possiblePlayer == null) {
                    plugin.getMessageService().send(sender, "player-not-found", PlaceholderMap.create().with("player", third));
                    return true;
                }
                target = possiblePlayer;
                amount = positional.size() >= 4 ? parseAmount(positional.get(3)) : 1;
            }
        }

        if (amount < 1) {
            plugin.getMessageService().send(sender, "invalid-amount");
            return true;
        }

        // The same event is executed amount times for the same target, one executeEvent call per
        // unit.
        for (int i = 0; i < amount; i++) {
            plugin.getEventExecutionService().executeEvent(eventId, target);
        }

        plugin.getMessageService().send(sender, "event-run-sender", PlaceholderMap.create()
                .with("event-id", eventId)
                .with("player", target.getName())
                .with("amount", amount));
        return true;
    }

    /**
     * Returns -1 for anything Integer.parseInt rejects, such as "abc" or "99999999999" (beyond int
     * range); callers treat every value below 1 as invalid.
     */
    private int parseAmount(String input) {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * Compared case-insensitively against every argument, including the subcommand position, so
     * "-S" also counts.
     */
    private boolean containsSilentFlag(String[] args) {
        for (String arg : args) {
            if (arg.equalsIgnoreCase("-s")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the original order and the subcommand at index 0; only "-s" tokens (any case) are
     * dropped.
     */
    private List<String> getPositionalArgs(String[] args) {
        List<String> positional = new ArrayList<>();
        for (String arg : args) {
            if (!arg.equalsIgnoreCase("-s")) {
                positional.add(arg);
            }
        }
        return positional;
    }

    /**
     * Uses the same parse as parseAmount, so a token that passes here becomes that exact amount;
     * "-2" therefore counts as an amount and is rejected as invalid rather than being looked up as
     * a player.
     */
    private boolean isInteger(String input) {
        try {
            Integer.parseInt(input);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    private void sendHelp(CommandSender sender) {
        // Sends the configured help-lines list with an empty placeholder map.
        plugin.getMessageService().sendList(sender, "help-lines", PlaceholderMap.create());
    }

    /**
     * Sends "no-permission" itself when the check fails, so callers only need to stop with return
     * true.
     */
    private boolean hasPermission(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) {
            return true;
        }

        plugin.getMessageService().send(sender, "no-permission");
        return false;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions depend on how many arguments have been typed, counting the subcommand, and
        // on which subcommand comes first; each list is narrowed by filter against the token being
        // typed.
        if (args.length == 1) {
            List<String> subcommands = new ArrayList<>();
            subcommands.add("help");
            subcommands.add("give");
            subcommands.add("giveall");
            subcommands.add("getall");
            subcommands.add("enable");
            subcommands.add("disable");
            subcommands.add("run-event");
            subcommands.add("reload");
            return filter(subcommands, args[0]);
        }

        // give and giveall suggest enabled voucher names, enable suggests disabled ones and
        // disable suggests enabled ones, so each list fits the action.
        if (args.length == 2 && (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("giveall"))) {
            return filter(plugin.getVoucherManager().getEnabledVoucherNames(), args[1]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("enable")) {
            return filter(plugin.getVoucherManager().getDisabledVoucherNames(), args[1]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("disable")) {
            return filter(plugin.getVoucherManager().getEnabledVoucherNames(), args[1]);
        }

        if (args.length == 2 && args[0].equalsIgnoreCase("run-event")) {
            return filter(plugin.getEventManager().getEventNames(), args[1]);
        }

        // For give, the third slot suggests online player names plus "-s" (a bare amount is not
        // suggested here), and later slots offer "1" and then "-s".
        if (args.length == 3 && args[0].equalsIgnoreCase("give")) {
            List<String> options = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                options.add(player.getName());
            }
            options.add("-s");
            return filter(options, args[2]);
        }

        // For run-event, the third slot accepts either a player or an amount, so both online names
        // and "1" are offered.
        if (args.length == 3 && args[0].equalsIgnoreCase("run-event")) {
            List<String> options = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                options.add(player.getName());
            }
            options.add("1");
            return filter(options, args[2]);
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("giveall")) {
            List<String> options = new ArrayList<>();
            options.add("1");
            options.add("-s");
            return filter(options, args[2]);
        }

        // getall takes its target or amount one slot earlier than give, because it has no voucher
        // name argument.
        if (args.length == 2 && args[0].equalsIgnoreCase("getall")) {
            List<String> options = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) {
                options.add(player.getName());
            }
            options.add("1");
            return filter(options, args[1]);
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("getall")) {
            return filter(Collections.singletonList("1"), args[2]);
        }

        if (args.length == 4 && args[0].equalsIgnoreCase("give")) {
            return filter(Collections.singletonList("1"), args[3]);
        }

        if (args.length == 4 && args[0].equalsIgnoreCase("run-event")) {
            return filter(Collections.singletonList("1"), args[3]);
        }

        if (args.length == 4 && args[0].equalsIgnoreCase("giveall")) {
            return filter(Collections.singletonList("-s"), args[3]);
        }

        if (args.length == 5 && args[0].equalsIgnoreCase("give")) {
            return filter(Collections.singletonList("-s"), args[4]);
        }

        // An empty list rather than null, so Bukkit offers no suggestions at all in unhandled
        // positions instead of its default player-name list.
        return Collections.emptyList();
    }

    /**
     * Case-insensitive prefix match that keeps each entry's original spelling and order; an empty
     * input matches everything, and "Gi" matches both "give" and "giveall".
     */
    private List<String> filter(List<String> source, String input) {
        List<String> matches = new ArrayList<>();
        String lower = input.toLowerCase(Locale.ROOT);
        for (String entry : source) {
            if (entry.toLowerCase(Locale.ROOT).startsWith(lower)) {
                matches.add(entry);
            }
        }
        return matches;
    }
}

/*
 * Sends the messages of the chosen language file, lang/<language>.yml in the data folder, where
 * language comes from config.yml (en by default). A missing language file falls back to
 * lang/en.yml with a warning. A key that the file lacks is sent as the key itself, so the gap
 * shows.
 */
package hu.evviro.vvoucher.config;

import hu.evviro.vvoucher.VVoucherPlugin;
import hu.evviro.vvoucher.util.ColorUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public final class MessageService {
    private final VVoucherPlugin plugin;
    private YamlConfiguration messages = new YamlConfiguration();

    public MessageService(VVoucherPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        String language = plugin.getConfig().getString("language", "en");
        File file = new File(plugin.getDataFolder(), "lang/" + language + ".yml");
        if (!file.exists()) {
            plugin.getLogger().warning("Language file lang/" + language + ".yml was not found; using lang/en.yml.");
            file = new File(plugin.getDataFolder(), "lang/en.yml");
        }
        messages = YamlConfiguration.loadConfiguration(file);
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, PlaceholderMap.create());
    }

    public void send(CommandSender sender, String key, PlaceholderMap placeholders) {
        sender.sendMessage(format(messages.getString(key, key), placeholders, asPlayer(sender)));
    }

    public void sendList(CommandSender sender, String key, PlaceholderMap placeholders) {
        List<String> lines = messages.contains(key) ? messages.getStringList(key) : Collections.singletonList(key);
        for (String line : lines) {
            sender.sendMessage(format(line, placeholders, asPlayer(sender)));
        }
    }

    /**
     * Fills the placeholders, then PlaceholderAPI's for the player (none for the console), then
     * colours the text.
     */
    public String format(String text, PlaceholderMap placeholders, Player player) {
        return ColorUtil.colorize(plugin.getPlaceholderService().apply(player, placeholders.apply(text)));
    }

    private Player asPlayer(CommandSender sender) {
        return sender instanceof Player ? (Player) sender : null;
    }
}

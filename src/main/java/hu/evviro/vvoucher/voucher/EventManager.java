/*
 * Loads weighted reward events from every .yml file in the plugin's events folder and serves
 * lookups and sorted listings from them. reload clears the map and parses each file. Each
 * top-level key becomes an event, and its child sections become rewards. An invalid reward is
 * logged as a config error and skipped, and an event left with no valid rewards is not stored, so
 * getEvent returns null for it. Ids are case-insensitive: a later key with the same lower-cased id
 * replaces an earlier one, and the file listing order is not defined.
 */
package hu.evviro.vvoucher.voucher;

import hu.evviro.vvoucher.VVoucherPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

public final class EventManager {
    private final VVoucherPlugin plugin;
    /**
     * Keys are lower-cased with Locale.ROOT, while each definition keeps the id as it was written.
     */
    private final Map<String, EventDefinition> events = new HashMap<>();

    public EventManager(VVoucherPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // The map is cleared before the folder checks, so a missing or empty folder leaves no
        // events loaded at all.
        events.clear();

        File folder = new File(plugin.getDataFolder(), "events");
        if (!folder.exists() && !folder.mkdirs()) {
            plugin.getLogger().warning("Could not create events folder: " + folder.getAbsolutePath());
            return;
        }

        // The extension check ignores case, so ".YML" files load; files ending in ".yaml" do not.
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null || files.length == 0) {
            plugin.getLogger().warning("No event files found in " + folder.getAbsolutePath());
            return;
        }

        for (File file : files) {
            loadFile(file);
        }
    }

    public EventDefinition getEvent(String id) {
        if (id == null) {
            return null;
        }
        // Lower-casing the id matches how keys are stored, so "Daily" and "daily" find the same
        // event.
        return events.get(id.toLowerCase(Locale.ROOT));
    }

    public List<EventDefinition> getAllEvents() {
        List<EventDefinition> allEvents = new ArrayList<>(events.values());
        // Returns a new list sorted by id, ignoring case, so callers may change it freely.
        Collections.sort(allEvents, (left, right) -> left.getId().compareToIgnoreCase(right.getId()));
        return allEvents;
    }

    public List<String> getEventNames() {
        List<String> ids = new ArrayList<>();
        for (EventDefinition eventDefinition : events.values()) {
            ids.add(eventDefinition.getId());
        }
        Collections.sort(ids, String.CASE_INSENSITIVE_ORDER);
        return ids;
    }

    private void loadFile(File file) {
        YamlConfiguration configuration = new YamlConfiguration();

        try {
            configuration.load(file);
        } catch (IOException ex) {
            logConfigIssue(file.getName(), "", "Could not read file: " + ex.getMessage());
            return;
        } catch (InvalidConfigurationException ex) {
            logConfigIssue(file.getName(), "", "Invalid YAML syntax: " + ex.getMessage());
            return;
        }

        // Only top-level keys are considered; a file with none is reported once and skipped.
        if (configuration.getKeys(false).isEmpty()) {
            logConfigIssue(file.getName(), "", "The file does not contain any event definitions.");
            return;
        }

        for (String eventId : configuration.getKeys(false)) {
            ConfigurationSection section = configuration.getConfigurationSection(eventId);
            if (section == null) {
                logConfigIssue(file.getName(), eventId, "Event entry is not a valid section.");
                continue;
            }

            List<VoucherDefinition.RandomCommandEntry> rewards = parseRewards(file.getName(), eventId, section);
            if (rewards.isEmpty()) {
                continue;
            }

            // put replaces any event already stored under the same lower-cased id.
            events.put(eventId.toLowerCase(Locale.ROOT), new EventDefinition(eventId, file.getName(), rewards));
        }
    }

    private List<VoucherDefinition.RandomCommandEntry> parseRewards(String fileName, String eventId, ConfigurationSection section) {
        List<VoucherDefinition.RandomCommandEntry> entries = new ArrayList<>();

        // The checks run in a fixed order: the reward must be a section, Chance must be an integer
        // of at least 1, and Command must be non-blank. The first failure logs a message and skips
        // the reward. Problems in messages or Random drop only that part, not the reward.
        for (String rewardId : section.getKeys(false)) {
            ConfigurationSection rewardSection = section.getConfigurationSection(rewardId);
            if (rewardSection == null) {
                logConfigIssue(fileName, eventId + "." + rewardId, "Reward entry must be a section.");
                continue;
            }

            // isInt rejects non-integer values, so a decimal such as 2.5 is reported here rather
            // than truncated.
            if (!rewardSection.isInt("Chance")) {
                logConfigIssue(fileName, eventId + "." + rewardId + ".Chance", "Chance is required and must be a number.");
                continue;
            }

            int chance = rewardSection.getInt("Chance");
            if (chance < 1) {
                logConfigIssue(fileName, eventId + "." + rewardId + ".Chance", "Chance must be at least 1.");
                continue;
            }

            String command = rewardSection.getString("Command", "").trim();
            if (command.isEmpty()) {
                logConfigIssue(fileName, eventId + "." + rewardId + ".Command", "Command is required.");
                continue;
            }

            // An Event key only produces a warning; the reward still loads and the key has no
            // effect.
            if (rewardSection.contains("Event")) {
                logConfigIssue(fileName, eventId + "." + rewardId + ".Event", "Event chaining is not supported inside events/*.yml files.");
            }

            VoucherDefinition.VoucherMessageSet messages = parseMessageSet(fileName, eventId + "." + rewardId, rewardSection);
            VoucherDefinition.RandomRange localRandom = parseRandomRange(fileName, eventId + "." + rewardId, rewardSection.getConfigurationSection("Random"));
            entries.add(new VoucherDefinition.RandomCommandEntry(rewardId, chance, command, "", messages, localRandom));
        }

        if (entries.isEmpty()) {
            logConfigIssue(fileName, eventId, "No valid rewards were found in this event.");
        }

        return entries;
    }

    private VoucherDefinition.VoucherMessageSet parseMessageSet(String fileName, String pathPrefix, ConfigurationSection section) {
        // Missing chat or action-bar text becomes an empty string, which the sender treats as
        // nothing to send.
        String chatMessage = section.getString("Message-Chat", "");
        String actionBarMessage = section.getString("Message-ActionBar", "");

        VoucherDefinition.TitleMessage titleMessage = null;
        ConfigurationSection titleSection = section.getConfigurationSection("Message-Title");
        if (titleSection != null) {
            String title = titleSection.getString("Title", "").trim();
            // A Message-Title section without a Title logs an error and drops only the title; chat
            // and action-bar messages are kept.
            if (title.isEmpty()) {
                logConfigIssue(fileName, pathPrefix + ".Message-Title.Title", "Title is required when Message-Title is used.");
            } else {
                titleMessage = new VoucherDefinition.TitleMessage(title, titleSection.getString("SubTitle", ""));
            }
        }

        return new VoucherDefinition.VoucherMessageSet(chatMessage, titleMessage, actionBarMessage);
    }

    private VoucherDefinition.RandomRange parseRandomRange(String fileName, String pathPrefix, ConfigurationSection section) {
        if (section == null) {
            return null;
        }

        // Integer.MIN_VALUE marks a missing or non-integer value. A configured value of exactly
        // that number is therefore also treated as missing. Min 10 with Max 1 is rejected below,
        // while Min 3 with Max 3 is accepted and always yields 3.
        int min = section.getInt("Min", Integer.MIN_VALUE);
        int max = section.getInt("Max", Integer.MIN_VALUE);
        if (min == Integer.MIN_VALUE || max == Integer.MIN_VALUE) {
            logConfigIssue(fileName, pathPrefix + ".Random", "Random requires both Min and Max values.");
            return null;
        }
        if (min > max) {
            logConfigIssue(fileName, pathPrefix + ".Random", "Random Min cannot be greater than Max.");
            return null;
        }

        return new VoucherDefinition.RandomRange(min, max);
    }

    /**
     * Builds warnings such as "[Config Error] rewards.yml -> daily.common.Chance: Chance must be
     * at least 1.", leaving out the arrow and path when no path is given.
     */
    private void logConfigIssue(String fileName, String path, String message) {
        String header = "[Config Error] " + fileName;
        if (path != null && !path.trim().isEmpty()) {
            header += " -> " + path;
        }
        plugin.getLogger().log(Level.WARNING, header + ": " + message);
    }
}

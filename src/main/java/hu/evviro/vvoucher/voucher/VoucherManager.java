/*
 * Loads voucher definitions from every .yml file in the plugin's "vouchers" data folder and keeps
 * the valid ones in one map, keyed by the lowercased top-level section name. reload() clears the
 * map and calls loadFile for each file; loadFile calls parseVoucher for each top-level section,
 * and parseVoucher hands nested sections to the parse helpers. Each problem is logged through
 * logConfigIssue, and depending on the field it drops the whole voucher, one sub-entry, or only
 * that value. The lookup and listing methods all read the same map. setVoucherEnabled writes an
 * Enable flag back to the voucher's source file and then rebuilds the whole map with reload().
 */
package hu.evviro.vvoucher.voucher;

import hu.evviro.vvoucher.VVoucherPlugin;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

public final class VoucherManager {

    private final VVoucherPlugin plugin;
    /**
     * Keys are lowercased section names, so "Gift" and "gift" in any loaded files collide and the
     * later put wins; listFiles gives no fixed order, so which file wins is not defined.
     */
    private final Map<String, VoucherDefinition> vouchers = new HashMap<String, VoucherDefinition>();

    public VoucherManager(VVoucherPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        // Clearing first means an early return below leaves the manager with no vouchers rather
        // than the previous set.
        vouchers.clear();

        File vouchersFolder = new File(plugin.getDataFolder(), "vouchers");
        // mkdirs runs only when the folder is missing; if it cannot be created the map stays
        // empty.
        if (!vouchersFolder.exists() && !vouchersFolder.mkdirs()) {
            plugin.getLogger().warning("Could not create vouchers folder: " + vouchersFolder.getAbsolutePath());
            return;
        }

        // The suffix test ignores case, so "Gifts.YML" is loaded but "gifts.yaml" is not;
        // listFiles returns null on an I/O error, which the next check treats like an empty
        // folder.
        File[] files = vouchersFolder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files == null || files.length == 0) {
            plugin.getLogger().warning("No voucher files found in " + vouchersFolder.getAbsolutePath());
            return;
        }

        for (File file : files) {
            loadFile(file);
        }
    }

    public VoucherDefinition getVoucher(String name) {
        return getVoucher(name, false);
    }

    /**
     * The lookup ignores case, so "GIFT" finds the entry stored under "gift"; an unknown name and
     * a disabled voucher (when includeDisabled is false) both give null, so callers cannot tell
     * them apart.
     */
    public VoucherDefinition getVoucher(String name, boolean includeDisabled) {
        if (name == null) {
            return null;
        }
        VoucherDefinition voucher = vouchers.get(name.toLowerCase(Locale.ROOT));
        if (!includeDisabled && voucher != null && !voucher.isEnabled()) {
            return null;
        }
        return voucher;
    }

    public List<String> getVoucherNames() {
        // These are the lowercased map keys, disabled vouchers included, in natural String order;
        // the enabled and disabled lists below use getId values sorted ignoring case instead.
        List<String> names = new ArrayList<String>(vouchers.keySet());
        Collections.sort(names);
        return names;
    }

    public List<String> getEnabledVoucherNames() {
        List<String> names = new ArrayList<String>();
        for (VoucherDefinition voucher : vouchers.values()) {
            if (voucher.isEnabled()) {
                names.add(voucher.getId());
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public List<String> getDisabledVoucherNames() {
        List<String> names = new ArrayList<String>();
        for (VoucherDefinition voucher : vouchers.values()) {
            if (!voucher.isEnabled()) {
                names.add(voucher.getId());
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    public List<VoucherDefinition> getAllVouchers() {
        // A new list is returned each time, so sorting or editing it does not touch the map.
        List<VoucherDefinition> values = new ArrayList<VoucherDefinition>(vouchers.values());
        Collections.sort(values, (left, right) -> left.getId().compareToIgnoreCase(right.getId()));
        return values;
    }

    public List<VoucherDefinition> getEnabledVouchers() {
        List<VoucherDefinition> values = new ArrayList<VoucherDefinition>();
        for (VoucherDefinition voucher : vouchers.values()) {
            if (voucher.isEnabled()) {
                values.add(voucher);
            }
        }
        Collections.sort(values, (left, right) -> left.getId().compareToIgnoreCase(right.getId()));
        return values;
    }

    public int getVoucherCount() {
        // Counts every loaded voucher, enabled or not.
        return vouchers.size();
    }

    public int getEnabledVoucherCount() {
        int count = 0;
        for (VoucherDefinition voucher : vouchers.values()) {
            if (voucher.isEnabled()) {
                count++;
            }
        }
        return count;
    }

    public boolean setVoucherEnabled(String voucherName, boolean enabled) {
        // includeDisabled is true so a disabled voucher can be found and switched back on.
        VoucherDefinition voucher = getVoucher(voucherName, true);
        if (voucher == null) {
            return false;
        }

        // The source file name recorded by parseVoucher is resolved under the same vouchers folder
        // that reload() scans.
        File file = new File(plugin.getDataFolder(), "vouchers/" + voucher.getSourceFile());
        // The file is read again from disk so that the other values in it are written back along
        // with the changed flag.
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        // parseVoucher reads this Enable key on the next load, and an explicit false there is the
        // only thing that disables a voucher.
        config.set(voucher.getId() + ".Enable", enabled);

        try {
            config.save(file);
            // reload() re-parses every file, not just this one, so the VoucherDefinition returned
            // earlier is replaced and any other edited file is picked up too.
            reload();
            return true;
        } catch (IOException exception) {
            // On a failed save the map is not reloaded and keeps the old state.
            plugin.getLogger().warning("Could not save voucher state for " + voucher.getId() + ": " + exception.getMessage());
            return false;
        }
    }

    /**
     * A read or YAML error skips the whole file; the other files still load, because reload()
     * loops on.
     */
    private void loadFile(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (IOException exception) {
            logConfigIssue(file.getName(), "", "Could not read file: " + exception.getMessage());
            return;
        } catch (InvalidConfigurationException exception) {
            logConfigIssue(file.getName(), "", "Invalid YAML syntax: " + exception.getMessage());
            return;
        }

        // A file that is empty or holds only comments has no keys and is reported once.
        if (config.getKeys(false).isEmpty()) {
            logConfigIssue(file.getName(), "", "The file does not contain any voucher definitions.");
            return;
        }

        for (String key : config.getKeys(false)) {
            // A top-level scalar such as "gift: true" has no section and is skipped.
            ConfigurationSection section = config.getConfigurationSection(key);
            if (section == null) {
                logConfigIssue(file.getName(), key, "Voucher entry is not a valid section.");
                continue;
            }
            VoucherDefinition definition = parseVoucher(file.getName(), key, section);
            if (definition != null) {
                // A null from parseVoucher means the entry was rejected and its error already
                // logged.
                vouchers.put(key.toLowerCase(Locale.ROOT), definition);
            }
        }
    }

    private VoucherDefinition parseVoucher(String fileName, String key, ConfigurationSection section) {
        String rawMaterial = section.getString("Material", "PAPER").trim();
        String headDatabaseId = null;
        Material material;

        // The prefix test ignores case: "hdb-12345" gives id "12345" and PLAYER_HEAD, while
        // "HDB-12a" or "HDB-" fails the digits check and rejects the voucher.
        if (rawMaterial.toUpperCase(Locale.ROOT).startsWith("HDB-")) {
            headDatabaseId = rawMaterial.substring(4).trim();
            if (headDatabaseId.isEmpty() || !headDatabaseId.matches("\\d+")) {
                logConfigIssue(fileName, key + ".Material", "HDB material must look like HDB-12345.");
                return null;
            }
            material = Material.PLAYER_HEAD;
        } else {
            try {
                // The uppercased text must match an enum constant name exactly, so "diamond_sword"
                // works but "diamond sword" rejects the voucher.
                material = Material.valueOf(rawMaterial.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException exception) {
                logConfigIssue(fileName, key + ".Material", "Unknown material: " + rawMaterial);
                return null;
            }
        }

        // Both Texture checks only warn; the texture is still stored. With an HDB material only
        // the second warning can fire, since material is then PLAYER_HEAD.
        String textureId = section.getString("Texture", "").trim();
        if (!textureId.isEmpty() && material != Material.PLAYER_HEAD) {
            logConfigIssue(fileName, key + ".Texture", "Texture can only be used when Material is PLAYER_HEAD.");
        }
        if (!textureId.isEmpty() && headDatabaseId != null) {
            logConfigIssue(fileName, key + ".Texture", "Texture is ignored when using HDB materials.");
        }

        // Without a Name the key itself is shown, e.g. key "gift" gives "&bgift".
        String displayName = section.getString("Name", "&b" + key);
        List<String> lore = section.getStringList("Lore");
        boolean unbreakable = section.getBoolean("Unbreakable", false);
        // Without an Enable key the voucher is enabled; a value that is not a boolean falls back
        // to the default true too.
        boolean enable = !section.contains("Enable") || section.getBoolean("Enable", true);
        int customModelData = section.getInt("CustomModelData", -1);
        // -1 marks an unset value: MaxStackSize 0 or -5 rejects the voucher, while 1 and above are
        // kept.
        int maxStackSize = section.getInt("MaxStackSize", -1);
        if (maxStackSize != -1 && maxStackSize < 1) {
            logConfigIssue(fileName, key + ".MaxStackSize", "MaxStackSize must be -1 or at least 1.");
            return null;
        }
        boolean glow = section.getBoolean("Glow", false);
        // Usage defaults to 1 and must stay at least 1; 0 rejects the voucher.
        int usage = section.getInt("Usage", 1);
        if (usage < 1) {
            logConfigIssue(fileName, key + ".Usage", "Usage must be at least 1.");
            return null;
        }

        // fromConfig returning null marks an unknown action; the log shows the raw configured
        // value, not the default text.
        ClickAction action = ClickAction.fromConfig(section.getString("Action", "SHIFT + RIGHT CLICK"));
        if (action == null) {
            logConfigIssue(fileName, key + ".Action", "Unknown action: " + section.getString("Action"));
            return null;
        }

        String command = section.getString("Command", "");
        // The message keys are read at the voucher's own level, the same way each random-command
        // entry reads its own.
        VoucherDefinition.VoucherMessageSet message = parseMessageSet(fileName, key, section);
        // A missing Random-Command section gives an empty list and a missing Random, Attributes,
        // Enchantments or Potion section gives null or an empty map, so none of them is required.
        List<VoucherDefinition.RandomCommandEntry> randomCommands = parseRandomCommands(
                fileName,
                key,
                section.getConfigurationSection("Random-Command")
        );
        VoucherDefinition.RandomRange random = parseRandomRange(fileName, key, section.getConfigurationSection("Random"));
        Map<Attribute, VoucherDefinition.AttributeData> attributes = parseAttributes(
                fileName,
                key,
                section.getConfigurationSection("Attributes")
        );
        Map<Enchantment, Integer> enchantments = parseEnchantments(
                fileName,
                key,
                section.getConfigurationSection("Enchantments")
        );
        List<ItemFlag> itemFlags = parseItemFlags(fileName, key, section.getStringList("ItemFlags"));
        VoucherDefinition.PotionData potion = parsePotion(fileName, key, section.getConfigurationSection("Potion"));
        // This case only warns; both Command and the random entries are still passed to the
        // definition.
        if (!command.trim().isEmpty() && !randomCommands.isEmpty()) {
            logConfigIssue(fileName, key, "Both Command and Random-Command are set. Random-Command will be used.");
        }

        return new VoucherDefinition(
                key,
                fileName,
                rawMaterial,
                material,
                headDatabaseId,
                textureId,
                displayName,
                lore,
                unbreakable,
                enable,
                customModelData,
                maxStackSize,
                glow,
                usage,
                action,
                command,
                message,
                randomCommands,
                random,
                attributes,
                enchantments,
                itemFlags,
                potion
        );
    }

    /**
     * A missing section returns an empty list silently, while a present section whose entries all
     * fail logs an extra warning and also returns an empty list.
     */
    private List<VoucherDefinition.RandomCommandEntry> parseRandomCommands(String fileName, String key, ConfigurationSection section) {
        List<VoucherDefinition.RandomCommandEntry> entries = new ArrayList<VoucherDefinition.RandomCommandEntry>();
        if (section == null) {
            return entries;
        }

        for (String entryKey : section.getKeys(false)) {
            ConfigurationSection entrySection = section.getConfigurationSection(entryKey);
            if (entrySection == null) {
                logConfigIssue(fileName, key + ".Random-Command." + entryKey, "Random command entry must be a section.");
                continue;
            }

            // isInt fails for a missing Chance and for text or a decimal such as 12.5, so the
            // entry is skipped.
            if (!entrySection.isInt("Chance")) {
                logConfigIssue(fileName, key + ".Random-Command." + entryKey + ".Chance", "Chance is required and must be a number.");
                continue;
            }

            int chance = entrySection.getInt("Chance");
            if (chance < 1) {
                logConfigIssue(fileName, key + ".Random-Command." + entryKey + ".Chance", "Chance must be at least 1.");
                continue;
            }

            String randomCommand = entrySection.getString("Command", "").trim();
            String eventName = entrySection.getString("Event", "").trim();
            // Only a warning: both the command and the event are stored in the entry.
            if (!randomCommand.isEmpty() && !eventName.isEmpty()) {
                logConfigIssue(fileName, key + ".Random-Command." + entryKey, "Both Command and Event are set. Event will be used.");
            }

            // The entry's path, e.g. "gift.Random-Command.a", is passed as the key so nested log
            // lines point at this entry.
            VoucherDefinition.VoucherMessageSet message = parseMessageSet(fileName, key + ".Random-Command." + entryKey, entrySection);
            VoucherDefinition.RandomRange entryRandom = parseRandomRange(
                    fileName,
                    key + ".Random-Command." + entryKey,
                    entrySection.getConfigurationSection("Random")
            );

            entries.add(new VoucherDefinition.RandomCommandEntry(
                    entryKey,
                    chance,
                    randomCommand,
                    eventName,
                    message,
                    entryRandom
            ));
        }

        if (entries.isEmpty()) {
            logConfigIssue(fileName, key + ".Random-Command", "No valid random command entries were found.");
        }

        return entries;
    }

    private VoucherDefinition.VoucherMessageSet parseMessageSet(String fileName, String key, ConfigurationSection section) {
        if (section == null) {
            // With no section every message part is empty and the title is null.
            return new VoucherDefinition.VoucherMessageSet("", null, "");
        }

        String chat = section.getString("Message-Chat", "");
        String actionBar = section.getString("Message-ActionBar", "");
        VoucherDefinition.TitleMessage title = null;
        ConfigurationSection titleSection = section.getConfigurationSection("Message-Title");
        if (titleSection != null) {
            String titleText = titleSection.getString("Title", "").trim();
            // A Message-Title without Title text is logged and ignored, while chat and action-bar
            // text are still returned; SubTitle may be empty.
            if (titleText.isEmpty()) {
                logConfigIssue(fileName, key + ".Message-Title.Title", "Title is required when Message-Title is used.");
            } else {
                title = new VoucherDefinition.TitleMessage(titleText, titleSection.getString("SubTitle", ""));
            }
        }
        return new VoucherDefinition.VoucherMessageSet(chat, title, actionBar);
    }

    private VoucherDefinition.RandomRange parseRandomRange(String fileName, String key, ConfigurationSection section) {
        if (section == null) {
            return null;
        }

        // Integer.MIN_VALUE marks a missing key, so a configured value of exactly -2147483648 also
        // counts as missing.
        int min = section.getInt("Min", Integer.MIN_VALUE);
        int max = section.getInt("Max", Integer.MIN_VALUE);
        if (min == Integer.MIN_VALUE || max == Integer.MIN_VALUE) {
            logConfigIssue(fileName, key + ".Random", "Random requires both Min and Max values.");
            return null;
        }
        // Equal bounds are accepted, e.g. Min 5 and Max 5; any failure returns null, which drops
        // only the range and not the voucher.
        if (min > max) {
            logConfigIssue(fileName, key + ".Random", "Random Min cannot be greater than Max.");
            return null;
        }
        return new VoucherDefinition.RandomRange(min, max);
    }

    private Map<Attribute, VoucherDefinition.AttributeData> parseAttributes(String fileName, String key, ConfigurationSection section) {
        Map<Attribute, VoucherDefinition.AttributeData> result = new HashMap<Attribute, VoucherDefinition.AttributeData>();
        if (section == null) {
            return result;
        }

        for (String attributeName : section.getKeys(false)) {
            // Names that differ only in case resolve to the same Attribute, and the later one
            // overwrites the earlier in the map.
            Attribute attribute = resolveAttribute(attributeName);
            if (attribute == null) {
                logConfigIssue(fileName, key + ".Attributes." + attributeName, "Unknown attribute: " + attributeName);
                continue;
            }

            ConfigurationSection attribSection = section.getConfigurationSection(attributeName);
            if (attribSection == null) {
                logConfigIssue(fileName, key + ".Attributes." + attributeName, "Attribute entry must be a section.");
                continue;
            }

            // NaN marks a missing or non-numeric Value and skips the attribute.
            double value = attribSection.getDouble("Value", Double.NaN);
            if (Double.isNaN(value)) {
                logConfigIssue(fileName, key + ".Attributes." + attributeName + ".Value", "Missing Value.");
                continue;
            }

            // EquipmentSlot is kept as raw text and not checked here; the original attribute name
            // is stored alongside it.
            String equipmentSlot = attribSection.getString("EquipmentSlot", "");
            result.put(attribute, new VoucherDefinition.AttributeData(value, equipmentSlot, attributeName));
        }

        return result;
    }

    /**
     * Resolution has two steps: a reflective call to a static valueOf(String) on Attribute, then a
     * scan of Attribute's public static fields of Attribute type whose name matches ignoring case.
     * Every failure just falls through, and null means neither step matched; e.g.
     * "generic_max_health" is looked up as "GENERIC_MAX_HEALTH".
     */
    private Attribute resolveAttribute(String attributeName) {
        String normalized = attributeName.toUpperCase(Locale.ROOT);

        try {
            Method method = Attribute.class.getMethod("valueOf", String.class);
            // Any exception from the lookup or the call, including an unknown name, is caught and
            // the field scan is tried.
            Object result = method.invoke(null, normalized);
            if (result instanceof Attribute) {
                return (Attribute) result;
            }
        } catch (Exception ignored) {
        }

        for (Field field : Attribute.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || !Attribute.class.isAssignableFrom(field.getType())) {
                continue;
            }
            if (!field.getName().equalsIgnoreCase(normalized)) {
                continue;
            }
            try {
                Object result = field.get(null);
                if (result instanceof Attribute) {
                    return (Attribute) result;
                }
            } catch (IllegalAccessException ignored) {
            }
        }

        return null;
    }

    private Map<Enchantment, Integer> parseEnchantments(String fileName, String key, ConfigurationSection section) {
        Map<Enchantment, Integer> result = new HashMap<Enchantment, Integer>();
        if (section == null) {
            return result;
        }

        for (String enchantName : section.getKeys(false)) {
            // The name is uppercased before lookup; a null result skips only that enchantment.
            Enchantment enchantment = Enchantment.getByName(enchantName.toUpperCase(Locale.ROOT));
            if (enchantment == null) {
                logConfigIssue(fileName, key + ".Enchantments." + enchantName, "Unknown enchantment: " + enchantName);
                continue;
            }
            // The value under the enchantment's name is its level, defaulting to 1 when it is not
            // an int; 0 or below skips the entry.
            int level = section.getInt(enchantName, 1);
            if (level < 1) {
                logConfigIssue(fileName, key + ".Enchantments." + enchantName, "Enchantment level must be at least 1.");
                continue;
            }
            result.put(enchantment, level);
        }
        return result;
    }

    private List<ItemFlag> parseItemFlags(String fileName, String key, List<String> rawFlags) {
        List<ItemFlag> result = new ArrayList<ItemFlag>();
        // Each unknown flag is logged and skipped while the valid ones are kept; repeats are added
        // again.
        for (String flagName : rawFlags) {
            try {
                result.add(ItemFlag.valueOf(flagName.toUpperCase(Locale.ROOT)));
            } catch (IllegalArgumentException exception) {
                logConfigIssue(fileName, key + ".ItemFlags", "Unknown item flag: " + flagName);
            }
        }
        return result;
    }

    private VoucherDefinition.PotionData parsePotion(String fileName, String key, ConfigurationSection section) {
        if (section == null) {
            return null;
        }

        // Type is only checked for being non-empty here.
        String type = section.getString("Type", "").trim();
        int level = section.getInt("Level", 1);
        // Duration defaults to 0, so leaving it out fails the check below and drops the potion,
        // but not the voucher.
        int durationSeconds = section.getInt("Duration", 0);

        if (type.isEmpty()) {
            logConfigIssue(fileName, key + ".Potion.Type", "Potion Type cannot be empty.");
            return null;
        }
        if (level < 1) {
            logConfigIssue(fileName, key + ".Potion.Level", "Potion Level must be at least 1.");
            return null;
        }
        if (durationSeconds < 1) {
            logConfigIssue(fileName, key + ".Potion.Duration", "Potion Duration must be at least 1 second.");
            return null;
        }
        return new VoucherDefinition.PotionData(type, level, durationSeconds);
    }

    /**
     * A blank path leaves only the file name, e.g. "[Config Error] gifts.yml: ...", otherwise
     * "[Config Error] gifts.yml -> gift.Usage: Usage must be at least 1."
     */
    private void logConfigIssue(String fileName, String path, String message) {
        String prefix = "[Config Error] " + fileName;
        if (path != null && !path.trim().isEmpty()) {
            prefix += " -> " + path;
        }
        plugin.getLogger().log(Level.WARNING, prefix + ": " + message);
    }
}

/*
 * Holds one voucher's configured item look, use count, click behaviour, messages and random
 * command pool, with small nested holders for messages, titles, attribute modifiers, potion
 * settings, number ranges and weighted random command entries. The constructors store every
 * argument as given. The only logic in the file is the emptiness and presence checks on the nested
 * types. The list and map getters hand out read-only views of the stored collections.
 * VoucherItemService reads these values when it builds and re-renders a voucher item.
 */
package hu.evviro.vvoucher.voucher;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;

/**
 * Each instance is built once from its constructor arguments, and no setter changes a field
 * afterwards.
 */
public final class VoucherDefinition {
    private final String id;
    private final String sourceFile;
    private final String materialInput;
    /**
     * VoucherItemService builds the base item from this resolved material and never reads
     * materialInput.
     */
    private final Material material;
    /**
     * When this is non-null and non-empty, VoucherItemService first asks the HeadDatabase plugin
     * for a head. It uses material only if that request yields no item.
     */
    private final String headDatabaseId;
    /**
     * The texture is applied only when material is PLAYER_HEAD and no HeadDatabase head was
     * returned.
     */
    private final String texture;
    /**
     * Name and lore lines may use the current-usage and max-usage placeholder keys, which are
     * filled on every render. They go through the placeholder service before colour codes are
     * applied.
     */
    private final String name;
    private final List<String> lore;
    private final boolean unbreakable;
    private final boolean enabled;
    /**
     * A negative value means no custom model data. The item service applies the value only when it
     * is 0 or more.
     */
    private final int customModelData;
    /**
     * Values below 1 are never applied to the item. Any value of 1 or less, including 0 and
     * negatives, also makes each created item's marker unique so that copies do not stack.
     */
    private final int maxStackSize;
    /**
     * Glow adds a hidden enchantment only when the enchantments map is empty, because configured
     * enchantments already make the item glow.
     */
    private final boolean glow;
    /**
     * At creation this one number is written as both the remaining uses and the maximum uses.
     */
    private final int usage;
    private final ClickAction action;
    private final String command;
    private final VoucherMessageSet messages;
    /**
     * These entries are kept apart from command, and each one carries its own messages and
     * optional range.
     */
    private final List<RandomCommandEntry> randomCommands;
    private final RandomRange randomRange;
    /**
     * Lore, randomCommands, attributes, enchantments and itemFlags must be non-null. Their getters
     * wrap them with Collections.unmodifiable*, which throws NullPointerException on null.
     */
    private final Map<Attribute, AttributeData> attributes;
    private final Map<Enchantment, Integer> enchantments;
    private final List<ItemFlag> itemFlags;
    private final PotionData potionData;

    /**
     * The arguments are not copied or validated, so later changes to the passed lists or maps show
     * through the getters.
     */
    public VoucherDefinition(
            String id,
            String sourceFile,
            String materialInput,
            Material material,
            String headDatabaseId,
            String texture,
            String name,
            List<String> lore,
            boolean unbreakable,
            boolean enabled,
            int customModelData,
            int maxStackSize,
            boolean glow,
            int usage,
            ClickAction action,
            String command,
            VoucherMessageSet messages,
            List<RandomCommandEntry> randomCommands,
            RandomRange randomRange,
            Map<Attribute, AttributeData> attributes,
            Map<Enchantment, Integer> enchantments,
            List<ItemFlag> itemFlags,
            PotionData potionData
    ) {
        this.id = id;
        this.sourceFile = sourceFile;
        this.materialInput = materialInput;
        this.material = material;
        this.headDatabaseId = headDatabaseId;
        this.texture = texture;
        this.name = name;
        this.lore = lore;
        this.unbreakable = unbreakable;
        this.enabled = enabled;
        this.customModelData = customModelData;
        this.maxStackSize = maxStackSize;
        this.glow = glow;
        this.usage = usage;
        this.action = action;
        this.command = command;
        this.messages = messages;
        this.randomCommands = randomCommands;
        this.randomRange = randomRange;
        this.attributes = attributes;
        this.enchantments = enchantments;
        this.itemFlags = itemFlags;
        this.potionData = potionData;
    }

    public String getId() {
        return id;
    }

    public String getSourceFile() {
        return sourceFile;
    }

    public Material getMaterial() {
        return material;
    }

    public String getMaterialInput() {
        return materialInput;
    }

    public String getHeadDatabaseId() {
        return headDatabaseId;
    }

    public String getTexture() {
        return texture;
    }

    public String getName() {
        return name;
    }

    /**
     * This returns a read-only view over the same list, not a copy. Callers cannot modify it, but
     * it reflects changes made through the original reference.
     */
    public List<String> getLore() {
        return Collections.unmodifiableList(lore);
    }

    public boolean isUnbreakable() {
        return unbreakable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getCustomModelData() {
        return customModelData;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public boolean isGlow() {
        return glow;
    }

    public int getUsage() {
        return usage;
    }

    public ClickAction getAction() {
        return action;
    }

    public String getCommand() {
        return command;
    }

    public VoucherMessageSet getMessages() {
        return messages;
    }

    public List<RandomCommandEntry> getRandomCommands() {
        return Collections.unmodifiableList(randomCommands);
    }

    public RandomRange getRandomRange() {
        return randomRange;
    }

    public Map<Attribute, AttributeData> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return Collections.unmodifiableMap(enchantments);
    }

    public List<ItemFlag> getItemFlags() {
        return Collections.unmodifiableList(itemFlags);
    }

    public PotionData getPotionData() {
        return potionData;
    }

    public static final class VoucherMessageSet {
        private final String chatMessage;
        private final TitleMessage titleMessage;
        private final String actionBarMessage;

        public VoucherMessageSet(String chatMessage, TitleMessage titleMessage, String actionBarMessage) {
            this.chatMessage = chatMessage;
            this.titleMessage = titleMessage;
            this.actionBarMessage = actionBarMessage;
        }

        public String getChatMessage() {
            return chatMessage;
        }

        public TitleMessage getTitleMessage() {
            return titleMessage;
        }

        public String getActionBarMessage() {
            return actionBarMessage;
        }

        /**
         * Blank or whitespace-only chat and action-bar texts count as absent, but any non-null
         * title counts as present even if its texts are blank. For example, chat "  ", a null
         * title and a null action bar give true.
         */
        public boolean isEmpty() {
            return (chatMessage == null || chatMessage.trim().isEmpty())
                    && titleMessage == null
                    && (actionBarMessage == null || actionBarMessage.trim().isEmpty());
        }
    }

    public static final class TitleMessage {
        private final String title;
        private final String subTitle;

        public TitleMessage(String title, String subTitle) {
            this.title = title;
            this.subTitle = subTitle;
        }

        public String getTitle() {
            return title;
        }

        public String getSubTitle() {
            return subTitle;
        }
    }

    /**
     * VoucherItemService turns each of these into an ADD_NUMBER modifier with a fresh random UUID.
     * The slot text is matched to EquipmentSlot case-insensitively, and a blank or unknown slot
     * yields a modifier with no slot.
     */
    public static final class AttributeData {
        private final double value;
        private final String equipmentSlot;
        private final String attributeName;

        public AttributeData(double value, String equipmentSlot, String attributeName) {
            this.value = value;
            this.equipmentSlot = equipmentSlot;
            this.attributeName = attributeName;
        }

        public double getValue() {
            return value;
        }

        public String getEquipmentSlot() {
            return equipmentSlot;
        }

        /**
         * When this is null, the attribute's own toString() lower-cased is used as the modifier
         * name. Otherwise this text lower-cased is used.
         */
        public String getAttributeName() {
            return attributeName;
        }
    }

    public static final class PotionData {
        private final String type;
        private final int level;
        private final int durationSeconds;

        public PotionData(String type, int level, int durationSeconds) {
            this.type = type;
            this.level = level;
            this.durationSeconds = durationSeconds;
        }

        public String getType() {
            return type;
        }

        public int getLevel() {
            return level;
        }

        public int getDurationSeconds() {
            return durationSeconds;
        }
    }

    public static final class RandomRange {
        private final int min;
        private final int max;

        public RandomRange(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }
    }

    /**
     * The trimmed-blank checks below let an entry carry a command, an event id, both or neither.
     */
    public static final class RandomCommandEntry {
        private final String id;
        private final int chance;
        private final String command;
        private final String eventId;
        private final VoucherMessageSet messages;
        private final RandomRange localRandomRange;

        public RandomCommandEntry(String id, int chance, String command, String eventId, VoucherMessageSet messages, RandomRange localRandomRange) {
            this.id = id;
            this.chance = chance;
            this.command = command;
            this.eventId = eventId;
            this.messages = messages;
            this.localRandomRange = localRandomRange;
        }

        public String getId() {
            return id;
        }

        public int getChance() {
            return chance;
        }

        public String getCommand() {
            return command;
        }

        public String getEventId() {
            return eventId;
        }

        public VoucherMessageSet getMessages() {
            return messages;
        }

        public RandomRange getLocalRandomRange() {
            return localRandomRange;
        }

        /**
         * A command that is only whitespace counts as no command, so callers can skip it.
         */
        public boolean hasCommand() {
            return command != null && !command.trim().isEmpty();
        }

        /**
         * The same blank rule as hasCommand applies here: whitespace-only counts as absent.
         */
        public boolean hasEventId() {
            return eventId != null && !eventId.trim().isEmpty();
        }
    }
}

/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/** What an item carries beside its type and amount; items hand out copies of it. */
public class ItemMeta implements Cloneable {
    private String displayName;
    private List<String> lore;
    private boolean unbreakable;
    private Integer customModelData;
    private Integer maxStackSize;
    private Map<Attribute, List<AttributeModifier>> attributes = new LinkedHashMap<>();
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private Set<ItemFlag> flags = new LinkedHashSet<>();
    private PersistentDataContainer data = new PersistentDataContainer();

    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public void setUnbreakable(boolean unbreakable) {
        this.unbreakable = unbreakable;
    }

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    /** As on newer servers: the most items of this kind that one slot holds. */
    public void setMaxStackSize(Integer maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public Integer getMaxStackSize() {
        return maxStackSize;
    }

    /**
     * This stub accepts the same modifier twice and adds it again, unlike Bukkit, which throws
     * IllegalArgumentException for a modifier already applied.
     */
    public boolean addAttributeModifier(Attribute attribute, AttributeModifier modifier) {
        return attributes.computeIfAbsent(attribute, key -> new ArrayList<>()).add(modifier);
    }

    /**
     * Here ignoreLevelRestriction is ignored and any level is stored; Bukkit, when the flag is
     * false, refuses levels outside the enchantment's range and returns false.
     */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        return !Integer.valueOf(level).equals(enchants.put(enchantment, level));
    }

    public void addItemFlags(ItemFlag... itemFlags) {
        flags.addAll(Arrays.asList(itemFlags));
    }

    protected List<Object> state() {
        return Arrays.asList(displayName, lore, unbreakable, customModelData, maxStackSize, attributes, enchants, flags, data);
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && state().equals(((ItemMeta) other).state());
    }

    @Override
    public int hashCode() {
        return state().hashCode();
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.attributes = new LinkedHashMap<>();
            attributes.forEach((attribute, modifiers) -> copy.attributes.put(attribute, new ArrayList<>(modifiers)));
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.flags = new LinkedHashSet<>(flags);
            copy.data = new PersistentDataContainer(data);
            return copy;
        } catch (CloneNotSupportedException exception) {
            throw new IllegalStateException(exception);
        }
    }

    @Override
    public String toString() {
        return "name=" + displayName + " lore=" + lore + " enchants=" + enchants + " flags=" + flags
                + " attributes=" + attributes + " data=" + data + " unbreakable=" + unbreakable
                + " model=" + customModelData + " max-stack=" + maxStackSize;
    }
}

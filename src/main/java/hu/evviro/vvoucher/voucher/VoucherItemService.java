/*
 * Turns a VoucherDefinition into an ItemStack and later reads and rewrites the voucher data stored
 * in that item's persistent data container. Creation builds a base item (a HeadDatabase head,
 * otherwise the configured material with an optional head texture), writes the id, marker and
 * usage tags, then applies name and lore, attributes, enchantments and flags before storing the
 * meta back. Every reader first calls isVoucher, which only checks for the marker tag, so an item
 * without the marker yields null or 0. updateUsage rewrites both counters and re-renders name and
 * lore with the new numbers. Server features that may be absent are reached by reflection, and
 * their failures are logged or skipped rather than thrown.
 */
package hu.evviro.vvoucher.voucher;

import hu.evviro.vvoucher.VVoucherPlugin;
import hu.evviro.vvoucher.config.PlaceholderMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataType;

public final class VoucherItemService {
    private final VVoucherPlugin plugin;
    /**
     * The four keys live in this plugin's namespace. Only the marker key decides whether an item
     * is treated as a voucher, and the other keys carry its data.
     */
    private final NamespacedKey voucherIdKey;
    private final NamespacedKey voucherMarkerKey;
    private final NamespacedKey usageLeftKey;
    private final NamespacedKey usageMaxKey;

    public VoucherItemService(VVoucherPlugin plugin) {
        this.plugin = plugin;
        this.voucherIdKey = new NamespacedKey(plugin, "voucher-id");
        this.voucherMarkerKey = new NamespacedKey(plugin, "voucher-marker");
        this.usageLeftKey = new NamespacedKey(plugin, "usage-left");
        this.usageMaxKey = new NamespacedKey(plugin, "usage-max");
    }

    /**
     * If the item has no ItemMeta, it is returned untagged, so isVoucher will later report false
     * for it.
     */
    public ItemStack createVoucherItem(VoucherDefinition definition, OfflinePlayer targetPlayer) {
        ItemStack itemStack = buildBaseItem(definition);
        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null) {
            return itemStack;
        }

        int usage = definition.getUsage();
        // These tags are written before the visuals so the item is recognisable even though
        // rendering happens afterwards.
        meta.getPersistentDataContainer().set(voucherIdKey, PersistentDataType.STRING, definition.getId());
        // The marker value is the per-definition key as text. For example, id "Gold Key" gives
        // "vvouchers:gold-key".
        meta.getPersistentDataContainer().set(voucherMarkerKey, PersistentDataType.STRING, getVoucherItemKey(definition).toString());
        // A second, per-definition flag is stored under a key in the "vvouchers" namespace,
        // separate from the plugin's own keys.
        meta.getPersistentDataContainer().set(getVoucherItemKey(definition), PersistentDataType.BYTE, (byte) 1);
        meta.getPersistentDataContainer().set(usageLeftKey, PersistentDataType.INTEGER, usage);
        meta.getPersistentDataContainer().set(usageMaxKey, PersistentDataType.INTEGER, usage);
        // For a stack size of 1 or less, the marker written above is overwritten with a nanoTime
        // suffix, such as "vvouchers:gold-key:123456789". This makes every created item's meta
        // differ, so two vouchers of the same definition cannot merge into one stack.
        if (definition.getMaxStackSize() <= 1) {
            meta.getPersistentDataContainer().set(voucherMarkerKey, PersistentDataType.STRING, getVoucherItemKey(definition).toString() + ":" + System.nanoTime());
        }

        // At creation the remaining and maximum uses are equal, so both placeholders show the
        // definition's usage.
        applyVisuals(definition, meta, targetPlayer, usage, usage);
        applyAttributes(definition, meta);
        applyEnchantments(definition, meta);
        applyItemFlags(definition, meta);

        // getItemMeta hands out a copy, so nothing above affects the item until this call.
        itemStack.setItemMeta(meta);
        return itemStack;
    }

    /**
     * Only the marker key with a STRING value is checked. An item with the marker but without a
     * voucher-id tag still counts as a voucher.
     */
    public boolean isVoucher(ItemStack itemStack) {
        if (itemStack == null || !itemStack.hasItemMeta()) {
            return false;
        }
        ItemMeta meta = itemStack.getItemMeta();
        return meta != null && meta.getPersistentDataContainer().has(voucherMarkerKey, PersistentDataType.STRING);
    }

    public String getVoucherId(ItemStack itemStack) {
        if (!isVoucher(itemStack)) {
            return null;
        }
        ItemMeta meta = itemStack.getItemMeta();
        // This can still be null when the marker is present but the id tag is missing.
        return meta.getPersistentDataContainer().get(voucherIdKey, PersistentDataType.STRING);
    }

    /**
     * Non-vouchers and a missing counter both give 0, so a result of 0 alone does not tell a
     * used-up voucher from a non-voucher.
     */
    public int getUsageLeft(ItemStack itemStack) {
        if (!isVoucher(itemStack)) {
            return 0;
        }
        ItemMeta meta = itemStack.getItemMeta();
        Integer value = meta.getPersistentDataContainer().get(usageLeftKey, PersistentDataType.INTEGER);
        return value == null ? 0 : value;
    }

    public int getUsageMax(ItemStack itemStack) {
        if (!isVoucher(itemStack)) {
            return 0;
        }
        ItemMeta meta = itemStack.getItemMeta();
        Integer value = meta.getPersistentDataContainer().get(usageMaxKey, PersistentDataType.INTEGER);
        return value == null ? 0 : value;
    }

    /**
     * The returned marker may carry the nanoTime suffix, so it can identify a single unstackable
     * item rather than only its definition.
     */
    public String getVoucherMarker(ItemStack itemStack) {
        if (!isVoucher(itemStack)) {
            return null;
        }
        ItemMeta meta = itemStack.getItemMeta();
        return meta.getPersistentDataContainer().get(voucherMarkerKey, PersistentDataType.STRING);
    }

    /**
     * The item is not checked with isVoucher, and the counters are stored unclamped. Only name,
     * lore, unbreakable, model data and stack size are re-rendered, while attributes, enchantments
     * and flags are left as they are. A meta-less item is left unchanged.
     */
    public void updateUsage(ItemStack itemStack, VoucherDefinition definition, OfflinePlayer playerContext, int usageLeft, int usageMax) {
        ItemMeta meta = itemStack.getItemMeta();
        if (meta == null) {
            return;
        }
        meta.getPersistentDataContainer().set(usageLeftKey, PersistentDataType.INTEGER, usageLeft);
        meta.getPersistentDataContainer().set(usageMaxKey, PersistentDataType.INTEGER, usageMax);
        applyVisuals(definition, meta, playerContext, usageLeft, usageMax);
        itemStack.setItemMeta(meta);
    }

    private void applyVisuals(VoucherDefinition definition, ItemMeta meta, OfflinePlayer playerContext, int usageLeft, int usageMax) {
        // The internal usage keys are substituted first, then the player-aware placeholder service
        // runs on the result, and colour codes are applied last.
        PlaceholderMap placeholders = PlaceholderMap.create()
                .with("current-usage", usageLeft)
                .with("max-usage", usageMax);

        String displayName = plugin.getPlaceholderService().apply(playerContext, placeholders.apply(definition.getName()));
        meta.setDisplayName(plugin.colorize(displayName));

        // With an empty definition lore the existing lore on the meta is not replaced, so lore
        // already present on the meta stays.
        if (!definition.getLore().isEmpty()) {
            List<String> lore = new ArrayList<String>();
            for (String line : definition.getLore()) {
                String parsed = plugin.getPlaceholderService().apply(playerContext, placeholders.apply(line));
                lore.add(plugin.colorize(parsed));
            }
            meta.setLore(lore);
        }

        meta.setUnbreakable(definition.isUnbreakable());
        if (definition.getCustomModelData() >= 0) {
            meta.setCustomModelData(definition.getCustomModelData());
        }
        applyMaxStackSize(definition, meta);
    }

    /**
     * The stack-size setter is looked up by reflection, so a server whose meta class lacks it
     * simply gets no change and no log entry. Only a failing invoke is logged as a warning.
     */
    private void applyMaxStackSize(VoucherDefinition definition, ItemMeta meta) {
        if (definition.getMaxStackSize() < 1) {
            return;
        }

        try {
            Method method = findMaxStackSizeMethod(meta.getClass());
            if (method == null) {
                return;
            }
            method.invoke(meta, definition.getMaxStackSize());
        } catch (Exception ex) {
            plugin.getLogger().warning("Could not apply MaxStackSize for voucher " + definition.getId() + ": " + ex.getMessage());
        }
    }

    /**
     * getMethods also returns inherited public methods. The first setMaxStackSize taking a single
     * int or Integer is used.
     */
    private Method findMaxStackSizeMethod(Class<?> metaClass) {
        for (Method method : metaClass.getMethods()) {
            if (method.getName().equals("setMaxStackSize") && method.getParameterCount() == 1) {
                Class<?> parameterType = method.getParameterTypes()[0];
                if (parameterType == int.class || parameterType == Integer.class) {
                    return method;
                }
            }
        }
        return null;
    }

    private void applyAttributes(VoucherDefinition definition, ItemMeta meta) {
        // Each entry becomes a new modifier with a random UUID, so re-applying would add
        // duplicates rather than replace them. This method is only called from createVoucherItem.
        for (Map.Entry<Attribute, VoucherDefinition.AttributeData> entry : definition.getAttributes().entrySet()) {
            Attribute attribute = entry.getKey();
            VoucherDefinition.AttributeData data = entry.getValue();
            String slotName = data.getEquipmentSlot();
            String modifierName = data.getAttributeName() == null
                    ? attribute.toString().toLowerCase()
                    : data.getAttributeName().toLowerCase();

            AttributeModifier modifier;
            if (slotName == null || slotName.trim().isEmpty()) {
                modifier = new AttributeModifier(
                        UUID.randomUUID(),
                        modifierName,
                        data.getValue(),
                        AttributeModifier.Operation.ADD_NUMBER
                );
            } else {
                try {
                    // The slot name is upper-cased before lookup, so "head" matches HEAD. A name
                    // with no matching constant throws IllegalArgumentException, which the catch
                    // turns into a modifier without a slot.
                    EquipmentSlot slot = EquipmentSlot.valueOf(slotName.toUpperCase());
                    modifier = new AttributeModifier(
                            UUID.randomUUID(),
                            modifierName,
                            data.getValue(),
                            AttributeModifier.Operation.ADD_NUMBER,
                            slot
                    );
                } catch (IllegalArgumentException ex) {
                    modifier = new AttributeModifier(
                            UUID.randomUUID(),
                            modifierName,
                            data.getValue(),
                            AttributeModifier.Operation.ADD_NUMBER
                    );
                }
            }

            meta.addAttributeModifier(attribute, modifier);
        }
    }

    private void applyEnchantments(VoucherDefinition definition, ItemMeta meta) {
        for (Map.Entry<Enchantment, Integer> entry : definition.getEnchantments().entrySet()) {
            // Passing true bypasses the level and conflict limits, so configured levels are
            // applied exactly as given.
            meta.addEnchant(entry.getKey(), entry.getValue(), true);
        }
        // DURABILITY is tried first and UNBREAKING second, using whichever name the server knows.
        // If neither resolves, the item gets no glow and no warning. HIDE_ENCHANTS keeps the
        // placeholder enchantment out of the tooltip.
        if (definition.isGlow() && definition.getEnchantments().isEmpty()) {
            Enchantment glowEnchant = Enchantment.getByName("DURABILITY");
            if (glowEnchant == null) {
                glowEnchant = Enchantment.getByName("UNBREAKING");
            }
            if (glowEnchant != null) {
                meta.addEnchant(glowEnchant, 1, true);
                meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            }
        }
    }

    private void applyItemFlags(VoucherDefinition definition, ItemMeta meta) {
        // Flags run after enchantments, so configured flags add to the HIDE_ENCHANTS set by the
        // glow step and never remove it.
        for (ItemFlag flag : definition.getItemFlags()) {
            meta.addItemFlags(flag);
        }
    }

    private ItemStack buildBaseItem(VoucherDefinition definition) {
        // A failed or absent HeadDatabase head falls through to the plain material. The texture is
        // then applied only if that material is PLAYER_HEAD.
        if (definition.getHeadDatabaseId() != null && !definition.getHeadDatabaseId().isEmpty()) {
            ItemStack hdbHead = createHeadDatabaseItem(definition.getHeadDatabaseId());
            if (hdbHead != null) {
                return hdbHead;
            }
        }

        ItemStack itemStack = new ItemStack(definition.getMaterial());
        if (definition.getMaterial() == Material.PLAYER_HEAD && definition.getTexture() != null && !definition.getTexture().isEmpty()) {
            applyCustomTexture(itemStack, definition.getTexture());
        }
        return itemStack;
    }

    private ItemStack createHeadDatabaseItem(String headId) {
        // Checking that the plugin is enabled first avoids the reflective lookup and gives a clear
        // warning instead.
        if (!Bukkit.getPluginManager().isPluginEnabled("HeadDatabase")) {
            plugin.getLogger().warning("HeadDatabase item requested but HeadDatabase is not installed: " + headId);
            return null;
        }

        try {
            // The API is reached by name, so no compile-time dependency on HeadDatabase is needed.
            // Any result that is not an ItemStack, including null, is treated as no head.
            Class<?> apiClass = Class.forName("me.arcaniax.hdb.api.HeadDatabaseAPI");
            Object api = apiClass.getDeclaredConstructor().newInstance();
            Method getItemHead = apiClass.getMethod("getItemHead", String.class);
            Object result = getItemHead.invoke(api, headId);
            if (!(result instanceof ItemStack)) {
                return null;
            }
            return (ItemStack) result;
        } catch (Throwable throwable) {
            plugin.getLogger().warning("Could not create HeadDatabase head " + headId + ": " + throwable.getMessage());
            return null;
        }
    }

    /**
     * A GameProfile with a random UUID and a fixed name is built, and the texture string is
     * attached as its "textures" property. That profile is written into the private "profile"
     * field of the skull meta's runtime class. getDeclaredField only searches that exact class, so
     * a field declared elsewhere raises an error, which is logged.
     */
    private void applyCustomTexture(ItemStack itemStack, String texture) {
        ItemMeta rawMeta = itemStack.getItemMeta();
        if (!(rawMeta instanceof SkullMeta)) {
            return;
        }

        SkullMeta skullMeta = (SkullMeta) rawMeta;
        try {
            Class<?> gameProfileClass = Class.forName("com.mojang.authlib.GameProfile");
            Class<?> propertyClass = Class.forName("com.mojang.authlib.properties.Property");

            Object gameProfile = gameProfileClass.getConstructor(UUID.class, String.class)
                    .newInstance(UUID.randomUUID(), "VVoucher");
            Object property = propertyClass.getConstructor(String.class, String.class)
                    .newInstance("textures", texture);
            Object propertyMap = gameProfileClass.getMethod("getProperties").invoke(gameProfile);
            propertyMap.getClass().getMethod("put", Object.class, Object.class).invoke(propertyMap, "textures", property);

            Field profileField = skullMeta.getClass().getDeclaredField("profile");
            profileField.setAccessible(true);
            // If the field can hold the GameProfile directly, it is stored as is. Otherwise the
            // profile is wrapped in whatever type the field declares.
            if (profileField.getType().isAssignableFrom(gameProfileClass)) {
                profileField.set(skullMeta, gameProfile);
            } else {
                Object wrappedProfile = wrapProfileForModernServers(profileField.getType(), gameProfile);
                profileField.set(skullMeta, wrappedProfile);
            }
            // The edited meta must be written back because itemStack only holds its own copy.
            itemStack.setItemMeta(skullMeta);
        } catch (Throwable throwable) {
            plugin.getLogger().warning("Could not apply custom head texture: " + throwable.getMessage());
        }
    }

    /**
     * Two constructor shapes are tried in turn: one taking the GameProfile, then one taking two
     * empty Optionals and the property map. If neither exists, the IllegalStateException reaches
     * applyCustomTexture's catch and is logged.
     */
    private Object wrapProfileForModernServers(Class<?> targetType, Object gameProfile) throws Exception {
        try {
            return targetType.getConstructor(gameProfile.getClass()).newInstance(gameProfile);
        } catch (NoSuchMethodException e) {
            Method getProperties = gameProfile.getClass().getMethod("getProperties");
            Object propertyMap = getProperties.invoke(gameProfile);
            try {
                return targetType.getConstructor(Optional.class, Optional.class, propertyMap.getClass())
                        .newInstance(Optional.empty(), Optional.empty(), propertyMap);
            } catch (NoSuchMethodException e1) {
                throw new IllegalStateException("Unsupported skull profile type: " + targetType.getName());
            }
        }
    }

    private NamespacedKey getVoucherItemKey(VoucherDefinition definition) {
        // This key uses the fixed "vvouchers" namespace rather than the plugin's, and a null id
        // throws NullPointerException inside the normaliser.
        return new NamespacedKey("vvouchers", normalizeVoucherKey(definition.getId()));
    }

    private String normalizeVoucherKey(String input) {
        // Lower-casing with ROOT keeps the result independent of the server locale. Spaces become
        // hyphens, and the regex then replaces every character outside a-z, 0-9, '.', '_', '/' and
        // '-' with '-'. For example, "Gold Key!" becomes "gold-key-".
        String normalized = input.toLowerCase(Locale.ROOT).replace(' ', '-');
        return normalized.replaceAll("[^a-z0-9._/-]", "-");
    }
}

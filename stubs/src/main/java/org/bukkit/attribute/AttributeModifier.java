/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.attribute;

import java.util.UUID;

import org.bukkit.inventory.EquipmentSlot;

/** An amount added to an attribute while the item is in a slot, or in any slot when none is given. */
public final class AttributeModifier {
    private final UUID uuid;
    private final String name;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlot slot;

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation) {
        this(uuid, name, amount, operation, null);
    }

    public AttributeModifier(UUID uuid, String name, double amount, Operation operation, EquipmentSlot slot) {
        this.uuid = uuid;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
        this.slot = slot;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AttributeModifier && uuid.equals(((AttributeModifier) other).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        return name + " " + operation + " " + amount + (slot == null ? "" : " in " + slot);
    }

    public enum Operation {
        ADD_NUMBER
    }
}

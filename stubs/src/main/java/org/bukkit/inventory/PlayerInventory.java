/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/** A player's 36 slots, the first nine the hotbar with one of them held, and the off hand. */
public class PlayerInventory {
    public static final int SIZE = 36;
    private final ItemStack[] slots = new ItemStack[SIZE];
    private ItemStack offHand;
    private int heldSlot;

    /** The stack lying in the slot itself, so changes to it show in the inventory; air when empty. */
    public ItemStack getItem(int slot) {
        return slots[slot] == null ? new ItemStack(Material.AIR) : slots[slot];
    }

    public ItemStack getItemInMainHand() {
        return getItem(heldSlot);
    }

    public ItemStack getItemInOffHand() {
        return offHand == null ? new ItemStack(Material.AIR) : offHand;
    }

    public void setItemInMainHand(ItemStack itemStack) {
        slots[heldSlot] = orNull(itemStack);
    }

    public void setItemInOffHand(ItemStack itemStack) {
        offHand = orNull(itemStack);
    }

    public void setHeldItemSlot(int slot) {
        heldSlot = slot;
    }

    /**
     * Tops up similar stacks to their limit, then fills empty slots; what does not fit is returned,
     * keyed by the index of the item it is left of.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            int left = item.getAmount();
            for (int i = 0; i < SIZE && left > 0; i++) {
                if (item.isSimilar(slots[i])) {
                    int moved = Math.min(left, slots[i].getMaxStackSize() - slots[i].getAmount());
                    if (moved > 0) {
                        slots[i].setAmount(slots[i].getAmount() + moved);
                        left -= moved;
                    }
                }
            }
            for (int i = 0; i < SIZE && left > 0; i++) {
                if (slots[i] == null) {
                    slots[i] = item.clone();
                    slots[i].setAmount(Math.min(left, item.getMaxStackSize()));
                    left -= slots[i].getAmount();
                }
            }
            if (left > 0) {
                ItemStack leftover = item.clone();
                leftover.setAmount(left);
                leftovers.put(index, leftover);
            }
        }
        return leftovers;
    }

    /** Takes as many similar items as each stack holds, from any slot or the off hand. */
    public void removeItem(ItemStack... items) {
        for (ItemStack item : items) {
            int left = item.getAmount();
            for (int i = 0; i <= SIZE && left > 0; i++) {
                ItemStack stack = i == SIZE ? offHand : slots[i];
                if (!item.isSimilar(stack)) {
                    continue;
                }
                int taken = Math.min(left, stack.getAmount());
                left -= taken;
                stack.setAmount(stack.getAmount() - taken);
                if (stack.getAmount() == 0) {
                    if (i == SIZE) {
                        offHand = null;
                    } else {
                        slots[i] = null;
                    }
                }
            }
        }
    }

    private static ItemStack orNull(ItemStack itemStack) {
        return itemStack == null || itemStack.getType() == Material.AIR ? null : itemStack;
    }
}

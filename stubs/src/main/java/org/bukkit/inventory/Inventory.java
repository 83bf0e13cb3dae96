/*
 * Fixed-size inventory; addItem tops stacks up to 64 for every material, not each material's own
 * maximum as Bukkit does.
 */
package org.bukkit.inventory;

import java.util.HashMap;

/** Stand-in for an inventory: a fixed number of slots holding item stacks. */
public class Inventory {

    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    String title() { return title; }

    public int getSize() { return slots.length; }

    public ItemStack getItem(int slot) { return slots[slot]; }

    public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    public ItemStack[] getContents() { return slots.clone(); }

    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) {
            throw new IllegalArgumentException("Invalid inventory size; expected " + slots.length + " or less");
        }
        for (int i = 0; i < slots.length; i++) slots[i] = i < items.length ? items[i] : null;
    }

    public void clear() { java.util.Arrays.fill(slots, null); }

    /** Tops up similar stacks to 64, then fills empty slots; returns what did not fit. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i].clone();
            for (int s = 0; s < slots.length && item.getAmount() > 0; s++) {
                if (slots[s] != null && slots[s].isSimilar(item)) {
                    int moved = Math.min(64 - slots[s].getAmount(), item.getAmount());
                    slots[s].setAmount(slots[s].getAmount() + moved);
                    item.setAmount(item.getAmount() - moved);
                }
            }
            for (int s = 0; s < slots.length && item.getAmount() > 0; s++) {
                if (slots[s] == null) {
                    // Places the whole remainder in one slot, even above 64, where Bukkit splits
                    // it across slots.
                    slots[s] = item.clone();
                    item.setAmount(0);
                }
            }
            if (item.getAmount() > 0) leftover.put(i, item);
        }
        return leftover;
    }
}

package org.bukkit.inventory;

import org.bukkit.Material;

/** Stand-in for a player's inventory: 36 slots (slot 0 is the main hand) and 4 armor slots. */
public class PlayerInventory extends Inventory {

    private final ItemStack[] armor = new ItemStack[4];

    public PlayerInventory() {
        super(36, "Inventory");
    }

    public ItemStack[] getArmorContents() { return armor.clone(); }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < armor.length; i++) armor[i] = i < items.length ? items[i] : null;
    }

    /** An AIR stack when the hand is empty, never null. */
    public ItemStack getItemInMainHand() {
        // This is always slot 0; Bukkit uses the selected hotbar slot.
        ItemStack held = getItem(0);
        return held != null ? held : new ItemStack(Material.AIR);
    }

    public void setItemInMainHand(ItemStack item) { setItem(0, item); }

    @Override
    public void clear() {
        super.clear();
        java.util.Arrays.fill(armor, null);
    }
}

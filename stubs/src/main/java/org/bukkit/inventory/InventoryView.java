package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;

/** Stand-in for the view of an open inventory: its title and the inventory on top. */
public class InventoryView {

    private final HumanEntity player;
    private final Inventory top;

    public InventoryView(HumanEntity player, Inventory top) {
        this.player = player;
        this.top = top;
    }

    public HumanEntity getPlayer() { return player; }
    public Inventory getTopInventory() { return top; }
    public String getTitle() { return top.title(); }
}

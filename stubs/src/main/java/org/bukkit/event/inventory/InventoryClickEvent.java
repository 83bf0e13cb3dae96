package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.CancellableEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/**
 * Stand-in for a click on a slot of an open view. Raw slots past the top inventory are the
 * player's own, as on a server: its slots 9 to 35, then the hotbar 0 to 8.
 */
public class InventoryClickEvent extends CancellableEvent {

    private final InventoryView view;
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(InventoryView view, int rawSlot, ClickType click) {
        this.view = view;
        this.rawSlot = rawSlot;
        this.click = click;
    }

    private int topSize() { return view.getTopInventory().getSize(); }
    private Inventory clicked() { return rawSlot < topSize() ? view.getTopInventory() : view.getPlayer().getInventory(); }

    public HumanEntity getWhoClicked() { return view.getPlayer(); }
    public InventoryView getView() { return view; }
    public int getRawSlot() { return rawSlot; }
    public int getSlot() { return rawSlot < topSize() ? rawSlot : (rawSlot - topSize() + 9) % 36; }
    public ClickType getClick() { return click; }
    public ItemStack getCurrentItem() { return clicked().getItem(getSlot()); }
}

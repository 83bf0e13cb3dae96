/*
 * Meta holding only a display name and lore, compared by both; lore is copied on every get and
 * set.
 */
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** Stand-in for an item's meta: its display name and lore. */
public class ItemMeta implements Cloneable {

    private String displayName;
    private List<String> lore;

    public boolean hasDisplayName() { return displayName != null; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String name) { this.displayName = name; }

    public boolean hasLore() { return lore != null && !lore.isEmpty(); }

    /** A copy, or null when there is no lore. */
    public List<String> getLore() { return lore != null ? new ArrayList<>(lore) : null; }

    public void setLore(List<String> lore) { this.lore = lore != null ? new ArrayList<>(lore) : null; }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, lore); }
}

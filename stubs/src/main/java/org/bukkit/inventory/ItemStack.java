/*
 * Item stack with a material, an amount and a name-and-lore meta that is copied in and out, so
 * callers never share it.
 */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/** Stand-in for a stack of items: a material, an amount and a name and lore. */
public class ItemStack implements Cloneable {

    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    /** A copy to edit and hand back with setItemMeta; null for air. */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta != null ? meta.clone() : new ItemMeta();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta != null ? meta.clone() : null;
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null && (meta.hasDisplayName() || meta.hasLore());
    }

    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && Objects.equals(getItemMeta(), other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta != null ? meta.clone() : null;
        return copy;
    }

    /**
     * Writes name and lore as top-level keys, where Bukkit nests them under a meta entry, so maps
     * in the two formats do not match.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (meta != null && meta.hasDisplayName()) map.put("name", meta.getDisplayName());
        if (meta != null && meta.hasLore()) map.put("lore", meta.getLore());
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        Object amount = map.get("amount");
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))),
                amount instanceof Number n ? n.intValue() : 1);
        if (map.containsKey("name") || map.containsKey("lore")) {
            ItemMeta meta = new ItemMeta();
            if (map.get("name") != null) meta.setDisplayName(String.valueOf(map.get("name")));
            if (map.get("lore") instanceof List<?> lore) {
                List<String> lines = new ArrayList<>();
                for (Object line : lore) lines.add(String.valueOf(line));
                meta.setLore(lines);
            }
            item.meta = meta;
        }
        return item;
    }
}

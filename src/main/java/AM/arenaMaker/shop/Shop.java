/*
 * Groups shop items under a shop name, holding them by lower-cased item id, and saves and loads
 * them through a YAML configuration section. save writes the name and one subsection per item
 * under "items", and load reads the same layout back, with the name defaulting to the shop id.
 */
package AM.arenaMaker.shop;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class Shop {
    
    private final String id;
    private String name;
    private final Map<String, ShopItem> items;
    
    public Shop(String id) {
        this.id = id;
        this.name = id;
        this.items = new HashMap<>();
    }
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public ShopItem getItem(String itemId) {
        return items.get(itemId.toLowerCase());
    }
    
    public void addItem(ShopItem item) {
        // Keys are lower-cased, so adding an item whose id differs only in case replaces the
        // existing one.
        items.put(item.getId().toLowerCase(), item);
    }
    
    public void removeItem(String itemId) {
        items.remove(itemId.toLowerCase());
    }
    
    /**
     * Live view of the map values, in no defined order.
     */
    public Collection<ShopItem> getItems() {
        return items.values();
    }
    
    public int getItemCount() {
        return items.size();
    }
    
    public void save(ConfigurationSection section) {
        section.set("name", name);
        
        for (ShopItem item : items.values()) {
            // The path uses the item's id as stored, which may not be lower-case; load lower-cases
            // it again for the map key.
            ConfigurationSection itemSection = section.createSection("items." + item.getId());
            item.save(itemSection);
        }
    }
    
    public static Shop load(String id, ConfigurationSection section) {
        Shop shop = new Shop(id);
        shop.name = section.getString("name", id);
        
        ConfigurationSection itemsSection = section.getConfigurationSection("items");
        // A shop with no items section loads with an empty item map.
        if (itemsSection != null) {
            for (String key : itemsSection.getKeys(false)) {
                ConfigurationSection itemSection = itemsSection.getConfigurationSection(key);
                if (itemSection != null) {
                    shop.items.put(key.toLowerCase(), ShopItem.load(key, itemSection));
                }
            }
        }
        
        return shop;
    }
}

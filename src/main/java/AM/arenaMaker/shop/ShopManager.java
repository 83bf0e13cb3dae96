/*
 * Keeps an in-memory registry of shops keyed by lower-cased id and a per-player tally of item
 * purchases, and mirrors the shop registry to shops.yml in the plugin data folder. Construction
 * loads the file first and then seeds a "default" shop only if none was loaded, so a saved default
 * is kept as it is. Create, delete and default seeding each rewrite the whole file at once.
 * Purchase counts live only in memory and are never written by save. Every lookup lower-cases the
 * id, so callers may pass any case.
 */
package AM.arenaMaker.shop;

import AM.arenaMaker.ArenaMaker;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Manages shops and their items.
 */
public class ShopManager {
    
    private final ArenaMaker plugin;
    /**
     * Keys are always lower-cased, but load hands Shop.load the key as written in the file, and
     * save writes each section under shop.getId(). A shop stored as "Arena" is therefore found as
     * "arena" yet saved back as "Arena".
     */
    private final Map<String, Shop> shops;
    /**
     * Inner keys are lower-cased item ids. A player's map exists only after their first purchase.
     */
    private final Map<UUID, Map<String, Integer>> purchases; // Player -> ItemId -> Count
    
    private final File file;
    /**
     * Replaced whole by load and save, so it holds whatever was last read or written.
     */
    private FileConfiguration data;
    
    public ShopManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.shops = new HashMap<>();
        this.purchases = new HashMap<>();
        this.file = new File(plugin.getDataFolder(), "shops.yml");
        
        // Order matters because load clears the shop map. Seeding before loading would wipe the
        // default, and createDefaults needs the loaded map to decide whether a default already
        // exists.
        load();
        createDefaults();
    }
    
    // ===== SHOPS =====
    
    public Shop create(String id) {
        // Returns null instead of replacing an existing shop, so "Arena" and "arena" collide.
        if (shops.containsKey(id.toLowerCase())) return null;
        Shop shop = new Shop(id.toLowerCase());
        shops.put(id.toLowerCase(), shop);
        save();
        return shop;
    }
    
    public Shop get(String id) {
        return shops.get(id.toLowerCase());
    }
    
    public Shop getDefault() {
        return shops.get("default");
    }
    
    public boolean exists(String id) {
        return shops.containsKey(id.toLowerCase());
    }
    
    public boolean delete(String id) {
        // An unknown id makes remove return null, so nothing is saved in that case.
        if (shops.remove(id.toLowerCase()) == null) return false;
        save();
        return true;
    }
    
    public Collection<Shop> getAll() {
        // This is the map's live values view, so removing through it changes the registry without
        // writing the file.
        return shops.values();
    }
    
    // ===== PURCHASES =====
    
    public int getPurchaseCount(UUID uuid, String itemId) {
        Map<String, Integer> playerPurchases = purchases.get(uuid);
        // A player with no entry has bought nothing, and no map is created just for reading.
        if (playerPurchases == null) return 0;
        return playerPurchases.getOrDefault(itemId.toLowerCase(), 0);
    }
    
    public void addPurchase(UUID uuid, String itemId) {
        // computeIfAbsent creates the player's map on the first purchase. merge with Integer::sum
        // stores 1 for a new item id and adds 1 otherwise, so three calls with "Heal" leave
        // {"heal": 3}. No purchase limit is checked here.
        purchases.computeIfAbsent(uuid, k -> new HashMap<>())
            .merge(itemId.toLowerCase(), 1, Integer::sum);
    }
    
    public void resetPurchases(UUID uuid) {
        purchases.remove(uuid);
    }
    
    public void resetAllPurchases() {
        purchases.clear();
    }
    
    // ===== PERSISTENCE =====
    
    public void load() {
        // Clearing first means a reload drops shops no longer on disk. With no file, the registry
        // stays empty and data becomes a blank configuration.
        shops.clear();
        
        if (!file.exists()) {
            data = new YamlConfiguration();
            return;
        }
        
        data = YamlConfiguration.loadConfiguration(file);
        
        ConfigurationSection section = data.getConfigurationSection("shops");
        // A file without a "shops" section yields no shops.
        if (section == null) return;
        
        for (String key : section.getKeys(false)) {
            ConfigurationSection shopSection = section.getConfigurationSection(key);
            // Entries under "shops" that are plain values rather than sections are skipped
            // silently.
            if (shopSection != null) {
                shops.put(key.toLowerCase(), Shop.load(key, shopSection));
            }
        }
    }
    
    public void save() {
        // Starting from a fresh configuration means shops removed from the map disappear from the
        // file. Any other keys read by load are dropped as well.
        data = new YamlConfiguration();
        
        for (Shop shop : shops.values()) {
            // The path comes from the shop's own id, not the map key.
            ConfigurationSection section = data.createSection("shops." + shop.getId());
            shop.save(section);
        }
        
        try {
            data.save(file);
        } catch (IOException e) {
            // A failure is only logged and in-memory state is kept, so the file lags until the
            // next successful save.
            plugin.getLogger().severe("Failed to save shops: " + e.getMessage());
        }
    }
    
    // ===== DEFAULTS =====
    
    private void createDefaults() {
        // A default shop loaded from the file, edits included, is left untouched.
        if (shops.containsKey("default")) return;
        
        Shop shop = new Shop("default");
        shop.setName("Wave Shop");
        
        // Weapons
        addItem(shop, "wooden_sword", "Wooden Sword", Material.WOODEN_SWORD, ShopItem.Type.WEAPON, ShopTier.STARTER, 50, "Basic melee weapon");
        addItem(shop, "stone_sword", "Stone Sword", Material.STONE_SWORD, ShopItem.Type.WEAPON, ShopTier.STARTER, 100, "Better than wood");
        addItem(shop, "iron_sword", "Iron Sword", Material.IRON_SWORD, ShopItem.Type.WEAPON, ShopTier.BASIC, 200, "Reliable blade");
        addItem(shop, "diamond_sword", "Diamond Sword", Material.DIAMOND_SWORD, ShopItem.Type.WEAPON, ShopTier.ADVANCED, 500, "Powerful weapon");
        addItem(shop, "netherite_sword", "Netherite Sword", Material.NETHERITE_SWORD, ShopItem.Type.WEAPON, ShopTier.ELITE, 1200, "Ultimate blade");
        addItem(shop, "bow", "Bow", Material.BOW, ShopItem.Type.WEAPON, ShopTier.STARTER, 150, "Ranged weapon");
        addItem(shop, "crossbow", "Crossbow", Material.CROSSBOW, ShopItem.Type.WEAPON, ShopTier.BASIC, 300, "Powerful ranged");
        addItem(shop, "arrows_16", "Arrows x16", Material.ARROW, ShopItem.Type.UTILITY, ShopTier.STARTER, 50, "Ammo for bows");
        addItem(shop, "arrows_64", "Arrows x64", Material.ARROW, ShopItem.Type.UTILITY, ShopTier.BASIC, 150, "Bulk ammo");
        
        // Armor
        addItem(shop, "leather_armor", "Leather Set", Material.LEATHER_CHESTPLATE, ShopItem.Type.ARMOR, ShopTier.STARTER, 100, "Basic protection");
        addItem(shop, "chainmail_armor", "Chainmail Set", Material.CHAINMAIL_CHESTPLATE, ShopItem.Type.ARMOR, ShopTier.BASIC, 250, "Light armor");
        addItem(shop, "iron_armor", "Iron Set", Material.IRON_CHESTPLATE, ShopItem.Type.ARMOR, ShopTier.ADVANCED, 500, "Standard protection");
        addItem(shop, "diamond_armor", "Diamond Set", Material.DIAMOND_CHESTPLATE, ShopItem.Type.ARMOR, ShopTier.ELITE, 1000, "Heavy protection");
        addItem(shop, "netherite_armor", "Netherite Set", Material.NETHERITE_CHESTPLATE, ShopItem.Type.ARMOR, ShopTier.LEGENDARY, 2500, "Ultimate armor");
        addItem(shop, "shield", "Shield", Material.SHIELD, ShopItem.Type.ARMOR, ShopTier.STARTER, 75, "Block attacks");
        addItem(shop, "totem", "Totem of Undying", Material.TOTEM_OF_UNDYING, ShopItem.Type.SPECIAL, ShopTier.LEGENDARY, 2000, "Cheat death once", 1);
        
        // Potions
        addPotionItem(shop, "heal", "Instant Health", Material.SPLASH_POTION, ShopTier.STARTER, 75, PotionEffectType.INSTANT_HEALTH, 1, 0);
        addPotionItem(shop, "heal2", "Instant Health II", Material.SPLASH_POTION, ShopTier.BASIC, 150, PotionEffectType.INSTANT_HEALTH, 1, 1);
        addPotionItem(shop, "regen", "Regeneration", Material.POTION, ShopTier.STARTER, 100, PotionEffectType.REGENERATION, 400, 0);
        addPotionItem(shop, "regen2", "Regeneration II", Material.POTION, ShopTier.ADVANCED, 250, PotionEffectType.REGENERATION, 200, 1);
        addPotionItem(shop, "speed", "Speed", Material.POTION, ShopTier.STARTER, 80, PotionEffectType.SPEED, 600, 0);
        addPotionItem(shop, "speed2", "Speed II", Material.POTION, ShopTier.BASIC, 180, PotionEffectType.SPEED, 400, 1);
        addPotionItem(shop, "strength", "Strength", Material.POTION, ShopTier.BASIC, 200, PotionEffectType.STRENGTH, 400, 0);
        addPotionItem(shop, "strength2", "Strength II", Material.POTION, ShopTier.ELITE, 500, PotionEffectType.STRENGTH, 200, 1);
        addPotionItem(shop, "resistance", "Resistance", Material.POTION, ShopTier.ADVANCED, 300, PotionEffectType.RESISTANCE, 400, 0);
        addPotionItem(shop, "fire_res", "Fire Resistance", Material.POTION, ShopTier.BASIC, 150, PotionEffectType.FIRE_RESISTANCE, 600, 0);
        
        // Utilities
        addItem(shop, "golden_apple", "Golden Apple", Material.GOLDEN_APPLE, ShopItem.Type.CONSUMABLE, ShopTier.BASIC, 200, "Restore health");
        addItem(shop, "enchanted_apple", "Enchanted Apple", Material.ENCHANTED_GOLDEN_APPLE, ShopItem.Type.CONSUMABLE, ShopTier.LEGENDARY, 1500, "God apple", 2);
        addItem(shop, "ender_pearl", "Ender Pearl", Material.ENDER_PEARL, ShopItem.Type.UTILITY, ShopTier.ADVANCED, 250, "Teleport");
        addItem(shop, "tnt", "TNT x2", Material.TNT, ShopItem.Type.UTILITY, ShopTier.BASIC, 200, "Explosives");
        addItem(shop, "flint_steel", "Flint & Steel", Material.FLINT_AND_STEEL, ShopItem.Type.UTILITY, ShopTier.STARTER, 50, "Start fires");
        addItem(shop, "cobweb", "Cobwebs x4", Material.COBWEB, ShopItem.Type.UTILITY, ShopTier.BASIC, 100, "Slow enemies");
        addItem(shop, "lava_bucket", "Lava Bucket", Material.LAVA_BUCKET, ShopItem.Type.UTILITY, ShopTier.ADVANCED, 300, "Dangerous trap");
        addItem(shop, "water_bucket", "Water Bucket", Material.WATER_BUCKET, ShopItem.Type.UTILITY, ShopTier.STARTER, 50, "Extinguish fires");
        
        // Special
        addItem(shop, "trident", "Trident", Material.TRIDENT, ShopItem.Type.WEAPON, ShopTier.ELITE, 800, "Throwable spear");
        addItem(shop, "mace", "Mace", Material.MACE, ShopItem.Type.WEAPON, ShopTier.ULTIMATE, 3000, "Crushing power", 1);
        
        // The shop joins the map only once all items are added, and save then writes it out.
        shops.put("default", shop);
        save();
    }
    
    private void addItem(Shop shop, String id, String name, Material mat, ShopItem.Type type, ShopTier tier, int cost, String desc) {
        // Delegates with -1 as the max-purchase value.
        addItem(shop, id, name, mat, type, tier, cost, desc, -1);
    }
    
    private void addItem(Shop shop, String id, String name, Material mat, ShopItem.Type type, ShopTier tier, int cost, String desc, int maxPurchases) {
        ShopItem item = new ShopItem(id);
        item.setName(name);
        item.setMaterial(mat);
        item.setType(type);
        item.setTier(tier);
        item.setCost(cost);
        item.setDescription(desc);
        item.setMaxPurchases(maxPurchases);
        
        // Special handling for certain items
        if (type == ShopItem.Type.ARMOR) {
            item.setItem(createArmorSet(mat));
        } else if (id.equals("arrows_16")) {
            item.setItem(new ItemStack(Material.ARROW, 16));
        } else if (id.equals("arrows_64")) {
            item.setItem(new ItemStack(Material.ARROW, 64));
        } else if (id.equals("tnt")) {
            item.setItem(new ItemStack(Material.TNT, 2));
        } else if (id.equals("cobweb")) {
            item.setItem(new ItemStack(Material.COBWEB, 4));
        } else {
            item.setItem(new ItemStack(mat));
        }
        
        shop.addItem(item);
    }
    
    private void addPotionItem(Shop shop, String id, String name, Material mat, ShopTier tier, int cost, PotionEffectType effect, int duration, int amplifier) {
        // Potion items get no description or max-purchase value and no ItemStack here. The effect
        // is attached with addEffect, and the type is always CONSUMABLE.
        ShopItem item = new ShopItem(id);
        item.setName(name);
        item.setMaterial(mat);
        item.setType(ShopItem.Type.CONSUMABLE);
        item.setTier(tier);
        item.setCost(cost);
        item.addEffect(new PotionEffect(effect, duration, amplifier));
        shop.addItem(item);
    }
    
    private ItemStack createArmorSet(Material chestplate) {
        // Returns just the chestplate as representative item
        return new ItemStack(chestplate);
    }
}

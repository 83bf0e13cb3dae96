/*
 * Describes one purchasable entry: what it costs, which tier gates it, and what a purchase grants,
 * which can be an item copy, potion effects and a console command in any mix. give applies the
 * purchase to a player. getDisplayItem builds the menu icon, coloring its name and lore from the
 * current wave, the buyer's points and a price multiplier. save and load turn the fields into YAML
 * keys and back, with effects flattened to strings.
 */
package AM.arenaMaker.shop;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class ShopItem {
    
    /**
     * Category shown in the lore; nothing in this class branches on it.
     */
    public enum Type {
        WEAPON, ARMOR, CONSUMABLE, UTILITY, UPGRADE, SPECIAL
    }
    
    private final String id;
    private String name;
    private Material material;
    private Type type;
    private ShopTier tier;
    private int cost;
    /**
     * Only positive values add a limit line to the lore, so the default -1 shows none.
     */
    private int maxPurchases;
    /**
     * When set, this stack is both what give hands out and the base of the display icon; when
     * null, the icon uses material and give hands out no item.
     */
    private ItemStack item;
    private List<PotionEffect> effects;
    private String command;
    private String description;
    
    public ShopItem(String id) {
        this.id = id;
        this.name = id;
        this.material = Material.STONE;
        this.type = Type.UTILITY;
        this.tier = ShopTier.STARTER;
        this.cost = 100;
        this.maxPurchases = -1;
        this.effects = new ArrayList<>();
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
    
    public Material getMaterial() {
        return material;
    }
    
    public void setMaterial(Material material) {
        this.material = material;
    }
    
    public Type getType() {
        return type;
    }
    
    public void setType(Type type) {
        this.type = type;
    }
    
    public ShopTier getTier() {
        return tier;
    }
    
    public void setTier(ShopTier tier) {
        this.tier = tier;
    }
    
    public int getCost() {
        return cost;
    }
    
    public void setCost(int cost) {
        this.cost = cost;
    }
    
    public int getMaxPurchases() {
        return maxPurchases;
    }
    
    public void setMaxPurchases(int maxPurchases) {
        this.maxPurchases = maxPurchases;
    }
    
    public ItemStack getItem() {
        return item;
    }
    
    public void setItem(ItemStack item) {
        this.item = item;
    }
    
    public List<PotionEffect> getEffects() {
        return effects;
    }
    
    public void addEffect(PotionEffect effect) {
        effects.add(effect);
    }
    
    public String getCommand() {
        return command;
    }
    
    public void setCommand(String command) {
        this.command = command;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public boolean isUnlocked(int wave) {
        return tier.isUnlocked(wave);
    }
    
    public int getAdjustedCost(double priceMult) {
        // The cast truncates toward zero: cost 99 at 0.5 gives 49, and cost 100 at 1.25 gives 125.
        return (int)(cost * priceMult);
    }
    
    public void give(Player player) {
        if (item != null) {
            // A clone is given so the stored stack is not shared with a player's inventory.
            player.getInventory().addItem(item.clone());
        }
        
        for (PotionEffect effect : effects) {
            player.addPotionEffect(effect);
        }
        
        if (command != null && !command.isEmpty()) {
            // Every "{player}" becomes the buyer's name and the command runs as the console, so
            // "give {player} apple" for player p1 runs "give p1 apple".
            String cmd = command.replace("{player}", player.getName());
            player.getServer().dispatchCommand(player.getServer().getConsoleSender(), cmd);
        }
    }
    
    public ItemStack getDisplayItem(int currentWave, int playerPoints, double priceMult) {
        ItemStack display = item != null ? item.clone() : new ItemStack(material);
        ItemMeta meta = display.getItemMeta();
        // A stack with no meta is returned plain, with no name or lore.
        if (meta != null) {
            boolean unlocked = isUnlocked(currentWave);
            int adjustedCost = getAdjustedCost(priceMult);
            // Points are compared with the adjusted cost: with 120 points, cost 100 and multiplier
            // 1.5, the cost is 150 and shows red.
            boolean canAfford = playerPoints >= adjustedCost;
            
            ChatColor nameColor = unlocked ? tier.getColor() : ChatColor.DARK_GRAY;
            meta.setDisplayName(nameColor + name);
            
            List<String> lore = new ArrayList<>();
            lore.add(tier.getColor() + "◆ " + tier.getDisplay() + " Tier");
            if (description != null) {
                lore.add(ChatColor.GRAY + description);
            }
            lore.add("");
            lore.add(ChatColor.GRAY + "Type: " + ChatColor.WHITE + type.name());
            lore.add(ChatColor.GRAY + "Cost: " + (canAfford ? ChatColor.GREEN : ChatColor.RED) + adjustedCost + " points");
            if (maxPurchases > 0) {
                lore.add(ChatColor.GRAY + "Limit: " + ChatColor.WHITE + maxPurchases + " per game");
            }
            lore.add("");
            // The lock check wins over points: a locked item shows its unlock wave even when
            // affordable, and the purchase hint appears only when both checks pass.
            if (!unlocked) {
                lore.add(ChatColor.RED + "✖ Unlocks at Wave " + tier.getWaveUnlock());
            } else if (!canAfford) {
                lore.add(ChatColor.RED + "✖ Not enough points");
            } else {
                lore.add(ChatColor.GREEN + "✔ Click to purchase");
            }
            
            meta.setLore(lore);
            display.setItemMeta(meta);
        }
        return display;
    }
    
    public ItemStack getDisplayItem() {
        // Uses fixed wave and point values with multiplier 1.0, so the lore lists the base cost;
        // whether it shows as locked still depends on the tier's check.
        return getDisplayItem(99, 99999, 1.0);
    }
    
    public void save(ConfigurationSection section) {
        section.set("name", name);
        section.set("material", material.name());
        section.set("type", type.name());
        section.set("tier", tier.name());
        section.set("cost", cost);
        section.set("max-purchases", maxPurchases);
        // Setting null removes the key in a Bukkit section, so an unset command or description is
        // absent from the file.
        section.set("command", command);
        section.set("description", description);
        
        if (item != null) {
            section.set("item", item);
        }
        
        List<String> effectList = new ArrayList<>();
        for (PotionEffect effect : effects) {
            // Only the type name, duration and amplifier are written; other PotionEffect settings
            // are not kept.
            effectList.add(effect.getType().getName() + ":" + effect.getDuration() + ":" + effect.getAmplifier());
        }
        section.set("effects", effectList);
    }
    
    public static ShopItem load(String id, ConfigurationSection section) {
        ShopItem item = new ShopItem(id);
        item.name = section.getString("name", id);
        // The name is read in any case; an unknown one keeps the default STONE.
        Material material = Material.getMaterial(section.getString("material", "STONE").toUpperCase());
        if (material != null) item.material = material;
        // valueOf is case-sensitive and throws IllegalArgumentException for a name not in Type,
        // which aborts loading this item.
        item.type = Type.valueOf(section.getString("type", "UTILITY"));
        item.tier = ShopTier.fromName(section.getString("tier", "STARTER"));
        item.cost = section.getInt("cost", 100);
        item.maxPurchases = section.getInt("max-purchases", -1);
        item.command = section.getString("command");
        item.description = section.getString("description");
        
        if (section.contains("item")) {
            // Reads back the stack that save stored with set("item", item).
            item.item = section.getItemStack("item");
        }
        
        // Effects are stored as "TYPE:duration:amplifier"
        List<String> effectList = section.getStringList("effects");
        for (String effectStr : effectList) {
            String[] parts = effectStr.split(":");
            // Entries with fewer than three parts or an unknown type name are skipped, while a
            // non-numeric duration or amplifier throws NumberFormatException; "SPEED:200:1" gives
            // 200 ticks at amplifier 1.
            if (parts.length >= 3) {
                PotionEffectType type = PotionEffectType.getByName(parts[0]);
                if (type != null) {
                    item.effects.add(new PotionEffect(type, Integer.parseInt(parts[1]), Integer.parseInt(parts[2])));
                }
            }
        }
        
        return item;
    }
}

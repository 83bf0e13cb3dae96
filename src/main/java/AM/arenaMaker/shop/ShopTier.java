/*
 * Orders shop tiers by the wave at which each unlocks, and gives each a display name, chat color
 * and icon. Unlock checks compare a wave number against each tier's threshold. getHighestUnlocked
 * depends on the constants being declared in ascending threshold order. Name lookup ignores case
 * and falls back to STARTER.
 */
package AM.arenaMaker.shop;

import org.bukkit.ChatColor;
import org.bukkit.Material;

/**
 * Tier of items in the shop.
 */
public enum ShopTier {
    STARTER(0, "Starter", ChatColor.WHITE, Material.WOODEN_SWORD),
    BASIC(3, "Basic", ChatColor.GREEN, Material.STONE_SWORD),
    ADVANCED(7, "Advanced", ChatColor.BLUE, Material.IRON_SWORD),
    ELITE(12, "Elite", ChatColor.GOLD, Material.DIAMOND_SWORD),
    LEGENDARY(18, "Legendary", ChatColor.LIGHT_PURPLE, Material.NETHERITE_SWORD),
    ULTIMATE(25, "Ultimate", ChatColor.RED, Material.END_CRYSTAL);
    
    private final int waveUnlock;
    private final String display;
    private final ChatColor color;
    private final Material icon;
    
    ShopTier(int waveUnlock, String display, ChatColor color, Material icon) {
        this.waveUnlock = waveUnlock;
        this.display = display;
        this.color = color;
        this.icon = icon;
    }
    
    public int getWaveUnlock() { return waveUnlock; }
    public String getDisplay() { return display; }
    public ChatColor getColor() { return color; }
    public Material getIcon() { return icon; }
    
    public String getFormatted() {
        // ChatColor's string form is its color code, so this prefixes the display name with the
        // tier color.
        return color + display;
    }
    
    public boolean isUnlocked(int currentWave) {
        // Inclusive threshold: wave 7 already unlocks ADVANCED.
        return currentWave >= waveUnlock;
    }
    
    public static ShopTier fromName(String name) {
        for (ShopTier t : values()) {
            if (t.name().equalsIgnoreCase(name)) return t;
        }
        // Unknown names, and null (equalsIgnoreCase returns false for it), fall back to STARTER
        // rather than failing.
        return STARTER;
    }
    
    public static ShopTier getHighestUnlocked(int wave) {
        ShopTier highest = STARTER;
        // Keeps the last unlocked constant in declaration order. Wave 13 yields ELITE because 12 ≤
        // 13 < 18, and a negative wave still returns STARTER.
        for (ShopTier t : values()) {
            if (t.isUnlocked(wave)) highest = t;
        }
        return highest;
    }
}

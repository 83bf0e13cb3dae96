/*
 * Holds the fixed tuning presets a game session reads. Each constant pairs a coloured label and
 * menu icon with multipliers for mob health, damage, points earned and shop prices, plus a shared
 * lives pool that GameSession copies when its difficulty is set.
 */
package AM.arenaMaker.game;

import org.bukkit.ChatColor;
import org.bukkit.Material;

public enum Difficulty {
    EASY("Easy", ChatColor.GREEN, Material.LIME_WOOL, 0.7, 0.6, 1.3, 0.8, 5),
    NORMAL("Normal", ChatColor.YELLOW, Material.YELLOW_WOOL, 1.0, 1.0, 1.0, 1.0, 3),
    HARD("Hard", ChatColor.RED, Material.RED_WOOL, 1.4, 1.3, 0.8, 1.2, 2),
    EXTREME("Extreme", ChatColor.DARK_RED, Material.BLACK_WOOL, 2.0, 1.8, 0.6, 1.5, 1),
    NIGHTMARE("Nightmare", ChatColor.DARK_PURPLE, Material.PURPLE_WOOL, 3.0, 2.5, 0.4, 2.0, 0);

    private final String display;
    private final ChatColor color;
    private final Material icon;
    /**
     * These are scale factors where 1.0, as in NORMAL, leaves values unchanged. pointsMult falls
     * below 1.0 as difficulty rises, so harder games pay fewer points per kill or wave.
     */
    private final double healthMult;
    private final double damageMult;
    private final double pointsMult;
    private final double priceMult;
    /**
     * Respawns shared by the whole session; 0, as in NIGHTMARE, means the first death eliminates a
     * player.
     */
    private final int startingLives;

    Difficulty(String display, ChatColor color, Material icon, double healthMult, 
               double damageMult, double pointsMult, double priceMult, int startingLives) {
        this.display = display;
        this.color = color;
        this.icon = icon;
        this.healthMult = healthMult;
        this.damageMult = damageMult;
        this.pointsMult = pointsMult;
        this.priceMult = priceMult;
        this.startingLives = startingLives;
    }

    public String getDisplay() {
        return display;
    }

    public ChatColor getColor() {
        return color;
    }

    public Material getIcon() {
        return icon;
    }

    public double getHealthMult() {
        return healthMult;
    }

    public double getDamageMult() {
        return damageMult;
    }

    public double getPointsMult() {
        return pointsMult;
    }

    public double getPriceMult() {
        return priceMult;
    }

    public int getStartingLives() {
        return startingLives;
    }

    /**
     * ChatColor's string form is its colour code, so this gives, for example, "Easy" tinted green
     * for chat.
     */
    public String getFormatted() {
        return color + display;
    }

    /**
     * Matching ignores case, so "hard" gives HARD; an unknown or null name falls back to NORMAL
     * instead of failing.
     */
    public static Difficulty fromName(String name) {
        for (Difficulty d : values()) {
            if (d.name().equalsIgnoreCase(name)) return d;
        }
        return NORMAL;
    }
}

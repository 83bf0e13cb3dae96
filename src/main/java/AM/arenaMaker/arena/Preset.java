/*
 * Fixed arena templates, each with a display name, an X by Z footprint and a floor block; CUSTOM
 * carries a zero size.
 */
package AM.arenaMaker.arena;

import org.bukkit.Material;

public enum Preset {

    SMALL("Small Arena", 15, 15, Material.STONE_BRICKS),
    MEDIUM("Medium Arena", 25, 25, Material.QUARTZ_BLOCK),
    LARGE("Large Arena", 40, 40, Material.SMOOTH_STONE),
    DUEL("Duel Pit", 20, 20, Material.SANDSTONE),
    SUMO("Sumo Ring", 12, 12, Material.TERRACOTTA),
    GLADIATOR("Gladiator Arena", 30, 30, Material.POLISHED_ANDESITE),
    CUSTOM("Custom Size", 0, 0, Material.BEDROCK);

    private final String display;
    private final int sizeX;
    private final int sizeZ;
    private final Material floor;

    Preset(String display, int sizeX, int sizeZ, Material floor) {
        this.display = display;
        this.sizeX = sizeX;
        this.sizeZ = sizeZ;
        this.floor = floor;
    }

    public String getDisplay() {
        return display;
    }

    public int getSizeX() {
        return sizeX;
    }

    public int getSizeZ() {
        return sizeZ;
    }

    public Material getFloor() {
        return floor;
    }

    /**
     * Matches the constant name ignoring case, not the display text: "sumo" gives SUMO, while
     * "Sumo Ring", null or any unknown name gives null.
     */
    public static Preset fromName(String name) {
        for (Preset p : values()) {
            if (p.name().equalsIgnoreCase(name)) return p;
        }
        return null;
    }
}

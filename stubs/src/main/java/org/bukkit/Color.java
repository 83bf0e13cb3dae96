package org.bukkit;

/** Stand-in for an RGB colour. */
public final class Color {

    private final int rgb;

    private Color(int rgb) {
        this.rgb = rgb;
    }

    /**
     * There is no 0–255 check here; Bukkit throws for an out-of-range part.
     */
    public static Color fromRGB(int red, int green, int blue) {
        return new Color((red << 16) | (green << 8) | blue);
    }
}

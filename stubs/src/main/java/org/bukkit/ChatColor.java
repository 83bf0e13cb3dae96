package org.bukkit;

import java.util.regex.Pattern;

/** Stand-in for Bukkit's legacy colour codes (section sign plus a code). */
public enum ChatColor {
    /**
     * These are only part of Bukkit's set: DARK_BLUE, BOLD and many more have no constant here.
     */
    BLACK('0'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'),
    WHITE('f'), MAGIC('k');

    private static final Pattern CODE = Pattern.compile("(?i)\u00A7[0-9A-FK-OR]");

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }

    public static String stripColor(String input) {
        return input == null ? null : CODE.matcher(input).replaceAll("");
    }
}

package AM.arenaMaker.util;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Shared chat helpers so every plugin message carries the same prefix and colours.
 */
public class Msg {

    // Standard prefix for all plugin messages
    private static final String PREFIX = ChatColor.DARK_GRAY + "[" + ChatColor.DARK_AQUA + "Arena" + ChatColor.DARK_GRAY + "] ";

    // Color scheme
    public static final ChatColor PRIMARY = ChatColor.DARK_AQUA;
    public static final ChatColor SECONDARY = ChatColor.GRAY;
    public static final ChatColor HIGHLIGHT = ChatColor.AQUA;
    public static final ChatColor ERROR = ChatColor.RED;
    public static final ChatColor SUCCESS = ChatColor.GREEN;

    // Standard message (prefix + gray text)
    public static void send(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + SECONDARY + message);
    }

    // Information message (prefix + dark_aqua text)
    public static void info(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + PRIMARY + message);
    }

    // Success message (prefix + green text)
    public static void success(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + SUCCESS + message);
    }

    // Error message (prefix + red text)
    public static void error(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + ERROR + message);
    }

    // Highlight message (prefix + aqua text)
    public static void highlight(CommandSender sender, String message) {
        sender.sendMessage(PREFIX + HIGHLIGHT + message);
    }

    // Raw message without prefix (gray text)
    public static void raw(CommandSender sender, String message) {
        sender.sendMessage(SECONDARY + message);
    }

    // Format text in dark_aqua
    public static String format(String text) {
        return PRIMARY + text;
    }

    // Format text in aqua (highlight)
    public static String accent(String text) {
        // Switching back to SECONDARY lets the highlighted text sit inside a gray message without
        // the rest turning aqua.
        return HIGHLIGHT + text + SECONDARY;
    }

    public static void title(Player player, String title, String subtitle) {
        // Fade in 10 ticks, stay 40 and fade out 10, so the title lasts about 3 seconds.
        player.sendTitle(PRIMARY + title, SECONDARY + subtitle, 10, 40, 10);
    }

    public static void actionBar(Player player, String message) {
        // The action bar takes components, so the legacy colour codes are converted first.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR,
                TextComponent.fromLegacyText(PRIMARY + message));
    }
}

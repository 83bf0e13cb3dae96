package org.bukkit.command;

import java.util.List;

/** Stand-in for a command's tab completer. */
public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args);
}

package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for a plug-in's command: runs its executor and shows the usage when it returns false.
 * An exception in the executor is logged and the sender told, as a server does.
 */
public class PluginCommand extends Command {

    private final Plugin plugin;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, String usage, Plugin plugin, CommandExecutor executor) {
        super(name, usage);
        this.plugin = plugin;
        this.executor = executor;
    }

    public Plugin getPlugin() { return plugin; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    public boolean execute(CommandSender sender, String label, String[] args) {
        try {
            // No permission or plugin-enabled check is made here, unlike Bukkit, which refuses the
            // command first.
            if (executor == null || executor.onCommand(sender, this, label, args)) return true;
        } catch (RuntimeException e) {
            sender.getServer().log("[Server] SEVERE Unhandled exception executing /" + label + " in " + plugin.getName() + ": " + e);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            return false;
        }
        if (getUsage() != null) sender.sendMessage(getUsage().replace("<command>", label));
        return false;
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] args) {
        // With no completer this gives an empty list, while Bukkit falls back to completing online
        // player names.
        return completer == null ? new ArrayList<>() : completer.onTabComplete(sender, this, label, args);
    }
}

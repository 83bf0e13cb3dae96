package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.Server;

/** Stand-in for anything that can run commands and be told things. */
public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();

    default Server getServer() { return Bukkit.getServer(); }
}

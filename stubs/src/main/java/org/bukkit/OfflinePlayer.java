package org.bukkit;

import java.util.UUID;

/** Stand-in for a player who may or may not be online. */
public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();
}

package org.bukkit;

/** Stand-in for a player's game mode. */
public enum GameMode {
    SURVIVAL
}

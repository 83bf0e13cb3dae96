package com.sk89q.worldedit.world;

/** Stand-in for WorldEdit's view of a Bukkit world, equal for the same world name. */
public record World(String name) {
}

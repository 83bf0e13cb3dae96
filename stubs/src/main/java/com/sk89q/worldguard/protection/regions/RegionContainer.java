package com.sk89q.worldguard.protection.regions;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

/** Stand-in for WorldGuard's region container: one region manager per world. */
public class RegionContainer {

    private final Map<String, RegionManager> managers = new HashMap<>();

    public RegionManager get(World world) {
        // Never null here; WorldGuard gives null for a world whose regions are not loaded.
        return managers.computeIfAbsent(world.name(), k -> new RegionManager());
    }
}

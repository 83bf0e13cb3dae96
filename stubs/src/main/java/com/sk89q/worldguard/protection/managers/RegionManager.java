package com.sk89q.worldguard.protection.managers;

import java.util.HashMap;
import java.util.Map;

import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

/** Stand-in for a world's region manager; region ids ignore case. */
public class RegionManager {

    private final Map<String, ProtectedCuboidRegion> regions = new HashMap<>();

    public void addRegion(ProtectedCuboidRegion region) {
        regions.put(region.getId().toLowerCase(), region);
    }

    public ProtectedCuboidRegion getRegion(String id) {
        return regions.get(id.toLowerCase());
    }

    public void removeRegion(String id) {
        regions.remove(id.toLowerCase());
    }
}

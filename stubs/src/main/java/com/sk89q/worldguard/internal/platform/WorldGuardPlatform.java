package com.sk89q.worldguard.internal.platform;

import com.sk89q.worldguard.protection.regions.RegionContainer;

/** Stand-in for WorldGuard's platform. */
public class WorldGuardPlatform {

    private final RegionContainer container = new RegionContainer();

    public RegionContainer getRegionContainer() { return container; }
}

package com.sk89q.worldguard;

import com.sk89q.worldguard.internal.platform.WorldGuardPlatform;

/** Stand-in for WorldGuard's entry point. */
public final class WorldGuard {

    private static final WorldGuard INSTANCE = new WorldGuard();

    private WorldGuardPlatform platform = new WorldGuardPlatform();

    public static WorldGuard getInstance() { return INSTANCE; }

    public WorldGuardPlatform getPlatform() { return platform; }

    /** A fresh platform with no regions, for a new server. */
    public void reset() { platform = new WorldGuardPlatform(); }
}

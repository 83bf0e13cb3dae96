package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

/** Stand-in for a cuboid WorldGuard region. */
public class ProtectedCuboidRegion {

    private final String id;
    private final BlockVector3 min;
    private final BlockVector3 max;

    /**
     * The corners stay as given; WorldGuard sorts them per axis.
     */
    public ProtectedCuboidRegion(String id, BlockVector3 min, BlockVector3 max) {
        this.id = id;
        this.min = min;
        this.max = max;
    }

    public String getId() { return id; }
    public BlockVector3 getMinimumPoint() { return min; }
    public BlockVector3 getMaximumPoint() { return max; }
}

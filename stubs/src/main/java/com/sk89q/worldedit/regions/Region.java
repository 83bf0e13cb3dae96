package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

/** Stand-in for a cuboid selection, spanning the two corners. */
public class Region {

    private final BlockVector3 min;
    private final BlockVector3 max;

    public Region(BlockVector3 a, BlockVector3 b) {
        this.min = BlockVector3.at(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()), Math.min(a.getZ(), b.getZ()));
        this.max = BlockVector3.at(Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()), Math.max(a.getZ(), b.getZ()));
    }

    public BlockVector3 getMinimumPoint() { return min; }
    public BlockVector3 getMaximumPoint() { return max; }
}

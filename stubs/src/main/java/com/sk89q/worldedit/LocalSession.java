package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;

/** Stand-in for a player's WorldEdit session: the cuboid selection's two corners and its world. */
public class LocalSession {

    private World world;
    private BlockVector3 pos1;
    private BlockVector3 pos2;

    public void setSelection(World world, BlockVector3 pos1, BlockVector3 pos2) {
        this.world = world;
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    /** Throws while a corner is missing or the selection is in another world. */
    public Region getSelection(World world) throws IncompleteRegionException {
        if (pos1 == null || pos2 == null || this.world == null || !this.world.equals(world)) {
            throw new IncompleteRegionException();
        }
        return new Region(pos1, pos2);
    }
}

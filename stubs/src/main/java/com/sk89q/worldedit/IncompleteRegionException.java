package com.sk89q.worldedit;

/** Stand-in for WorldEdit's error for a missing or incomplete selection. */
public class IncompleteRegionException extends Exception {
    public IncompleteRegionException() {
        super("Make a region selection first.");
    }
}

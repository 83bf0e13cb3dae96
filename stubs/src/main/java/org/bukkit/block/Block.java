package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

/** Stand-in for a block: its type and, for a sign, its four lines. */
public class Block {

    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    final String[] lines = {"", "", "", ""};

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return type; }

    public void setType(Material type) {
        this.type = type;
        java.util.Arrays.fill(lines, "");
    }

    /** A snapshot: a Sign for a sign block, whose update() writes its lines back. */
    public BlockState getState() {
        // Here only OAK_SIGN; Bukkit gives Sign for any sign.
        return type == Material.OAK_SIGN ? new Sign(this) : new BlockState(this);
    }

    public String getLine(int index) { return lines[index]; }
}

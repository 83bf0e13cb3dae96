package AM.arenaMaker.hook;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * Creates and removes the WorldGuard regions that protect arenas. Enabled only when the server has
 * WorldGuard.
 */
public class WGHook {

    private final boolean enabled;

    public WGHook() {
        // Presence is checked once, at construction.
        this.enabled = Bukkit.getPluginManager().getPlugin("WorldGuard") != null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Makes a cuboid region spanning both corners in pos1's world and returns its id, or null when
     * the world has no region manager.
     */
    public String createRegion(String arenaId, Location pos1, Location pos2) {
        // The region goes into pos1's world; pos2 supplies only coordinates.
        RegionManager regions = getRegions(pos1.getWorld());
        if (regions == null) return null;
        // For example, arena "Pit" becomes the region "arena_pit".
        String regionId = "arena_" + arenaId.toLowerCase();
        // Taking min and max per axis makes corner order irrelevant: (10,66,10) and (0,64,0) span
        // (0,64,0) to (10,66,10). Coordinates are block-snapped first.
        BlockVector3 min = BlockVector3.at(
                Math.min(pos1.getBlockX(), pos2.getBlockX()),
                Math.min(pos1.getBlockY(), pos2.getBlockY()),
                Math.min(pos1.getBlockZ(), pos2.getBlockZ()));
        BlockVector3 max = BlockVector3.at(
                Math.max(pos1.getBlockX(), pos2.getBlockX()),
                Math.max(pos1.getBlockY(), pos2.getBlockY()),
                Math.max(pos1.getBlockZ(), pos2.getBlockZ()));
        regions.addRegion(new ProtectedCuboidRegion(regionId, min, max));
        return regionId;
    }

    /**
     * Does nothing when WorldGuard is absent, the world is null or the world has no region
     * manager.
     */
    public void removeRegion(String regionId, World world) {
        RegionManager regions = getRegions(world);
        if (regions != null) regions.removeRegion(regionId);
    }

    private RegionManager getRegions(World world) {
        // This guard keeps every WorldGuard call behind the presence check.
        if (!enabled || world == null) return null;
        return WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(world));
    }
}

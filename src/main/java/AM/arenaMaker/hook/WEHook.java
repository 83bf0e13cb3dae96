package AM.arenaMaker.hook;

import com.sk89q.worldedit.IncompleteRegionException;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Reads players' WorldEdit selections. Enabled only when the server has WorldEdit.
 */
public class WEHook {

    private final WorldEditPlugin worldEdit;

    public WEHook() {
        Plugin plugin = Bukkit.getPluginManager().getPlugin("WorldEdit");
        // Null both when WorldEdit is absent and when the plugin under that name is not a
        // WorldEditPlugin.
        this.worldEdit = plugin instanceof WorldEditPlugin we ? we : null;
    }

    public boolean isEnabled() {
        return worldEdit != null;
    }

    /**
     * The two corners of the player's selection in their world, or null when there is none or it
     * is incomplete.
     */
    public Location[] getSelection(Player player) {
        if (worldEdit == null) return null;
        // Only the selection in the player's current world is read.
        World world = player.getWorld();
        try {
            Region region = worldEdit.getSession(player).getSelection(BukkitAdapter.adapt(world));
            // Min and max corners do not depend on click order; selecting (10,66,10) then (0,64,0)
            // returns (0,64,0) first.
            BlockVector3 min = region.getMinimumPoint();
            BlockVector3 max = region.getMaximumPoint();
            // The locations sit on whole block coordinates with zero yaw and pitch.
            return new Location[] {
                    new Location(world, min.getX(), min.getY(), min.getZ()),
                    new Location(world, max.getX(), max.getY(), max.getZ())
            };
        } catch (IncompleteRegionException e) {
            return null;
        }
    }
}

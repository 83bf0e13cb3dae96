/*
 * Holds one snapshot per player, with inventory, armor, location and game mode, in a static map so
 * any code can save a player before a match and restore them afterwards. restore uses up the
 * snapshot, then sets health to maximum and food to 20.
 */
package AM.arenaMaker.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlayerState {

    private static final Map<UUID, Snapshot> states = new HashMap<>();

    public static void save(Player player) {
        // Saving again before a restore overwrites the earlier snapshot for that player.
        states.put(player.getUniqueId(), new Snapshot(
                player.getInventory().getContents().clone(),
                player.getInventory().getArmorContents().clone(),
                player.getLocation().clone(),
                player.getGameMode()
        ));
    }

    public static void restore(Player player) {
        // The entry is removed as it is read, so a second restore does nothing.
        Snapshot snap = states.remove(player.getUniqueId());
        if (snap == null) return;

        player.getInventory().clear();
        player.getInventory().setContents(snap.inv);
        player.getInventory().setArmorContents(snap.armor);
        player.teleport(snap.loc);
        player.setGameMode(snap.mode);
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);
    }

    public static void restore(UUID uuid) {
        // Offline players are skipped, and their snapshot stays stored for a later restore.
        Player player = Bukkit.getPlayer(uuid);
        if (player != null) {
            restore(player);
        }
    }

    public static boolean has(UUID uuid) {
        return states.containsKey(uuid);
    }

    public static void clear(UUID uuid) {
        states.remove(uuid);
    }

    private record Snapshot(
            ItemStack[] inv,
            ItemStack[] armor,
            Location loc,
            GameMode mode
    ) {}
}

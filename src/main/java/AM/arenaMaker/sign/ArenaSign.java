/*
 * Models one placed arena sign as a block location, an arena id and a display type, and draws that
 * type's four lines onto the sign block from the arena, its busy flag and its queue size. The
 * location also serves as identity: getKey builds a world:x:y:z string that the sign manager uses
 * as its map key. save writes the fields into a configuration section, and the static load reads
 * them back or returns null when the world is not loaded.
 */
package AM.arenaMaker.sign;

import AM.arenaMaker.arena.Arena;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.ConfigurationSection;

public class ArenaSign {
    /**
     * Types are stored by constant name and read back with valueOf, so renaming a constant stops
     * saved signs of that type from loading.
     */
    public enum Type {
        JOIN,       // Joins the arena queue when clicked
        INFO,       // Shows arena info when clicked
        STATS,      // Shows stats when clicked
        QUEUE       // Shows queue status
    }

    private final Location location;
    private final String arenaId;
    private final Type type;

    public ArenaSign(Location location, String arenaId, Type type) {
        this.location = location;
        this.arenaId = arenaId;
        this.type = type;
    }

    public Location getLocation() {
        return location;
    }

    public String getArenaId() {
        return arenaId;
    }

    public Type getType() {
        return type;
    }

    // Update the sign text
    public void update(Arena arena, boolean busy, int queueSize) {
        Block block = location.getBlock();
        // Returns quietly when the block is no longer a sign, for example after it was broken, so
        // callers need not check isValid first.
        if (!(block.getState() instanceof Sign sign)) return;

        // Both the colour and the word follow busy; only JOIN and INFO show this line, while STATS
        // and QUEUE leave it out.
        String status = busy ? ChatColor.RED + "In Use" : ChatColor.GREEN + "Available";

        switch (type) {
            case JOIN:
                sign.setLine(0, ChatColor.DARK_AQUA + "[Arena]");
                sign.setLine(1, ChatColor.GRAY + arena.getName());
                sign.setLine(2, status);
                sign.setLine(3, ChatColor.AQUA + "Click to join");
                break;

            case INFO:
                sign.setLine(0, ChatColor.DARK_AQUA + "[Arena Info]");
                sign.setLine(1, ChatColor.GRAY + arena.getName());
                sign.setLine(2, ChatColor.GRAY + arena.getPreset().getDisplay());
                sign.setLine(3, status);
                break;

            case STATS:
                sign.setLine(0, ChatColor.DARK_AQUA + "[Stats]");
                sign.setLine(1, ChatColor.GRAY + arena.getName());
                sign.setLine(2, "");
                sign.setLine(3, ChatColor.AQUA + "Click for stats");
                break;

            case QUEUE:
                sign.setLine(0, ChatColor.DARK_AQUA + "[Queue]");
                sign.setLine(1, ChatColor.GRAY + arena.getName());
                sign.setLine(2, ChatColor.AQUA + "Players: " + queueSize);
                sign.setLine(3, ChatColor.GRAY + "Click to queue");
                break;
        }

        // setLine only changes the block state snapshot; this call writes the lines back to the
        // world.
        sign.update();
    }

    // Check if sign still exists
    public boolean isValid() {
        return location.getBlock().getState() instanceof Sign;
    }

    // Get sign key for storage
    public String getKey() {
        // Uses block coordinates only, so any point inside the same block gives the same key, e.g.
        // world "world" at 10.7, 64, -4.2 gives world:10:64:-5.
        return location.getWorld().getName() + ":" +
                location.getBlockX() + ":" +
                location.getBlockY() + ":" +
                location.getBlockZ();
    }

    // Save/load
    public void save(ConfigurationSection section) {
        // Only whole block coordinates are written, so fractional position, yaw and pitch are
        // lost; the sign is identified by its block, so nothing else is needed.
        section.set("world", location.getWorld().getName());
        section.set("x", location.getBlockX());
        section.set("y", location.getBlockY());
        section.set("z", location.getBlockZ());
        section.set("arena", arenaId);
        section.set("type", type.name());
    }

    public static ArenaSign load(ConfigurationSection section) {
        // When the named world is not loaded, no Location can be built, so null is returned and
        // the caller must skip the entry.
        World world = Bukkit.getWorld(section.getString("world"));
        if (world == null) return null;

        Location loc = new Location(world,
                section.getInt("x"),
                section.getInt("y"),
                section.getInt("z"));

        String arenaId = section.getString("arena");
        // A missing type falls back to JOIN, but a stored name that matches no constant makes
        // valueOf throw IllegalArgumentException.
        Type type = Type.valueOf(section.getString("type", "JOIN"));

        return new ArenaSign(loc, arenaId, type);
    }
}

/*
 * Shows particle outlines of arena corners, bounds and spawn points to a single player through
 * repeating scheduler tasks. Each show method first stops the player's current task, then starts
 * one that redraws every 10 ticks until stop is called or the player goes offline, so a player
 * sees at most one preview at a time. drawBox builds the outline from four corner pillars and
 * twelve edge lines, and drawSpawn adds two rings for each spawn.
 */
package AM.arenaMaker.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class Visualizer {

    /**
     * Target gap between particles on a line; drawLine rounds the point count down, so the real
     * gap is at least this value.
     */
    private static final double SPACING = 0.5;

    /**
     * A pillar is three particles, one block apart, starting at its base.
     */
    private static final int CORNER_HEIGHT = 3;
    private static final Particle.DustOptions CORNER_DUST = new Particle.DustOptions(Color.fromRGB(0, 255, 255), 1.2f);
    private static final Particle.DustOptions EDGE_DUST = new Particle.DustOptions(Color.fromRGB(0, 200, 200), 0.8f);
    private static final Particle.DustOptions SPAWN_DUST = new Particle.DustOptions(Color.fromRGB(50, 255, 50), 1.0f);

    private final Plugin plugin;
    /**
     * At most one running task per player UUID, because every show method calls stop before it
     * puts a new task.
     */
    private final Map<UUID, BukkitTask> tasks = new HashMap<>();

    public Visualizer(Plugin plugin) {
        this.plugin = plugin;
    }

    // Show corner markers
    public void showCorner(Player player, Location corner) {
        // Stopping first ensures the player never has two previews running at once.
        stop(player);

        tasks.put(player.getUniqueId(), new BukkitRunnable() {
            @Override
            public void run() {
                // The task cancels itself once the player is offline.
                if (!player.isOnline()) {
                    cancel();
                    return;
                }
                drawPillar(player, corner, CORNER_DUST);
            }
        }.runTaskTimer(plugin, 0L, 10L)); // Every 0.5 seconds
    }

    // Show full bounding box
    public void showBounds(Player player, Location pos1, Location pos2) {
        stop(player);

        tasks.put(player.getUniqueId(), new BukkitRunnable() {
            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancel();
                    return;
                }
                drawBox(player, pos1, pos2);
            }
        }.runTaskTimer(plugin, 0L, 10L));
    }

    // Show bounds with spawn point
    public void showBoundsWithSpawn(Player player, Location pos1, Location pos2, Location spawn) {
        stop(player);

        tasks.put(player.getUniqueId(), new BukkitRunnable() {
            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancel();
                    return;
                }
                drawBox(player, pos1, pos2);
                // A null spawn only leaves out the rings; the box is still drawn.
                if (spawn != null) {
                    drawSpawn(player, spawn);
                }
            }
        }.runTaskTimer(plugin, 0L, 10L));
    }

    // Show bounds with both spawn points
    public void showBoundsWithSpawns(Player player, Location pos1, Location pos2,
                                     Location spawn1, Location spawn2) {
        stop(player);

        tasks.put(player.getUniqueId(), new BukkitRunnable() {
            @Override
            public void run() {
                if (!player.isOnline()) {
                    cancel();
                    return;
                }
                drawBox(player, pos1, pos2);
                if (spawn1 != null) drawSpawn(player, spawn1);
                if (spawn2 != null) drawSpawn(player, spawn2);
            }
        }.runTaskTimer(plugin, 0L, 10L));
    }

    public void stop(Player player) {
        BukkitTask task = tasks.remove(player.getUniqueId());
        // Does nothing when the player has no running preview.
        if (task != null) task.cancel();
    }

    private void drawBox(Player player, Location pos1, Location pos2) {
        World world = pos1.getWorld();
        // Nothing is drawn when pos1 has no world or the player is in a different world from pos1.
        if (world == null || !world.equals(player.getWorld())) return;

        double minX = Math.min(pos1.getX(), pos2.getX());
        double minY = Math.min(pos1.getY(), pos2.getY());
        double minZ = Math.min(pos1.getZ(), pos2.getZ());
        // One is added to each maximum so the box encloses whole blocks: for pos1 x=0 and pos2 x=4
        // the edges fall at 0 and 5, covering five blocks.
        double maxX = Math.max(pos1.getX(), pos2.getX()) + 1;
        double maxY = Math.max(pos1.getY(), pos2.getY()) + 1;
        double maxZ = Math.max(pos1.getZ(), pos2.getZ()) + 1;

        // Pillars stand only at the four bottom corners; the vertical edges below span the full
        // height.
        drawPillar(player, new Location(world, minX, minY, minZ), CORNER_DUST);
        drawPillar(player, new Location(world, maxX, minY, minZ), CORNER_DUST);
        drawPillar(player, new Location(world, minX, minY, maxZ), CORNER_DUST);
        drawPillar(player, new Location(world, maxX, minY, maxZ), CORNER_DUST);

        // Bottom edges
        drawLine(player, minX, minY, minZ, maxX, minY, minZ, world, EDGE_DUST);
        drawLine(player, minX, minY, minZ, minX, minY, maxZ, world, EDGE_DUST);
        drawLine(player, maxX, minY, minZ, maxX, minY, maxZ, world, EDGE_DUST);
        drawLine(player, minX, minY, maxZ, maxX, minY, maxZ, world, EDGE_DUST);

        // Top edges
        drawLine(player, minX, maxY, minZ, maxX, maxY, minZ, world, EDGE_DUST);
        drawLine(player, minX, maxY, minZ, minX, maxY, maxZ, world, EDGE_DUST);
        drawLine(player, maxX, maxY, minZ, maxX, maxY, maxZ, world, EDGE_DUST);
        drawLine(player, minX, maxY, maxZ, maxX, maxY, maxZ, world, EDGE_DUST);

        // Vertical edges
        drawLine(player, minX, minY, minZ, minX, maxY, minZ, world, EDGE_DUST);
        drawLine(player, maxX, minY, minZ, maxX, maxY, minZ, world, EDGE_DUST);
        drawLine(player, minX, minY, maxZ, minX, maxY, maxZ, world, EDGE_DUST);
        drawLine(player, maxX, minY, maxZ, maxX, maxY, maxZ, world, EDGE_DUST);
    }

    private void drawPillar(Player player, Location base, Particle.DustOptions dust) {
        World world = base.getWorld();
        if (world == null) return;

        for (int i = 0; i < CORNER_HEIGHT; i++) {
            // Spawning through the player shows the particle to that player only.
            player.spawnParticle(Particle.DUST,
                    base.getX(), base.getY() + i, base.getZ(),
                    1, dust);
        }
    }

    private void drawSpawn(Player player, Location loc) {
        World world = loc.getWorld();
        if (world == null) return;

        // Draw a small circle/cylinder indicator
        double radius = 0.8;
        // Steps of π/8 give roughly 16 points per ring, drawn as two rings at 0.1 and 1.0 above
        // the spawn.
        double increment = Math.PI / 8;

        for (double r = 0; r < Math.PI * 2; r += increment) {
            double x = loc.getX() + Math.cos(r) * radius;
            double z = loc.getZ() + Math.sin(r) * radius;

            player.spawnParticle(Particle.DUST, x, loc.getY() + 0.1, z, 1, SPAWN_DUST);
            player.spawnParticle(Particle.DUST, x, loc.getY() + 1.0, z, 1, SPAWN_DUST);
        }
    }

    private void drawLine(Player player, double x1, double y1, double z1,
                          double x2, double y2, double z2, World world,
                          Particle.DustOptions dust) {
        double dist = Math.sqrt(Math.pow(x2 - x1, 2) + Math.pow(y2 - y1, 2) + Math.pow(z2 - z1, 2));
        // An edge of length 5 gives 10 steps of 0.5 and 11 particles with both ends included; a
        // length under 0.5 gives 0, which is raised to 1 so the divisor below is never zero and
        // both ends are still drawn.
        int points = (int)(dist / SPACING);
        if (points < 1) points = 1;

        double dx = (x2 - x1) / points;
        double dy = (y2 - y1) / points;
        double dz = (z2 - z1) / points;

        // The bound is inclusive, so both endpoints are drawn and corners shared by several edges
        // get overlapping particles.
        for (int i = 0; i <= points; i++) {
            player.spawnParticle(Particle.DUST, x1 + dx * i, y1 + dy * i, z1 + dz * i, 1, dust);
        }
    }
}

package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;

/** Stand-in for a world: its blocks (air until set) and its mobs. No terrain, no physics. */
public class World {

    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /**
     * The spawn is fixed here; Bukkit returns the world's stored spawn point.
     */
    public Location getSpawnLocation() { return new Location(this, 0.5, 64, 0.5); }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(x + ":" + y + ":" + z, k -> new Block(this, x, y, z));
    }

    /** Every entity type the plug-in spawns is a mob. */
    public Entity spawnEntity(Location location, EntityType type) {
        // Every type becomes a Mob here, whereas Bukkit spawns the entity class that belongs to
        // the given type.
        Mob mob = new Mob(type, location);
        entities.add(mob);
        return mob;
    }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) {
            if (e.getUniqueId().equals(uuid)) return e;
        }
        return null;
    }

    public void removeEntity(Entity entity) { entities.remove(entity); }
}

/*
 * Keeps an entity's position and metadata; setMetadata appends each value, so one plug-in setting
 * a key twice leaves two entries, where Bukkit replaces that plug-in's earlier value.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.metadata.MetadataValue;

/** Stand-in for an entity: a position, an id and plug-in metadata. */
public class Entity {

    private final UUID uuid;
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    protected Location location;

    protected Entity(UUID uuid, Location location) {
        this.uuid = uuid;
        this.location = location.clone();
    }

    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }

    public boolean teleport(Location destination) {
        location = destination.clone();
        return true;
    }

    public void remove() { getWorld().removeEntity(this); }

    public void setMetadata(String key, MetadataValue value) {
        metadata.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public List<MetadataValue> getMetadata(String key) {
        return new ArrayList<>(metadata.getOrDefault(key, List.of()));
    }

    public boolean hasMetadata(String key) { return metadata.containsKey(key); }
}

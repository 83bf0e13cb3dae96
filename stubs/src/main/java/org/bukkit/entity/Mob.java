package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

/** Stand-in for a mob: 20 health and 2 attack damage until changed, and a target. */
public class Mob extends LivingEntity {

    private final EntityType type;
    private LivingEntity target;

    public Mob(EntityType type, Location location) {
        // These numbers are the same for every type, unlike Bukkit.
        super(UUID.randomUUID(), location, 20.0, 2.0);
        this.type = type;
    }

    public EntityType getType() { return type; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
}

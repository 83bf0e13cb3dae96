package org.bukkit.entity;

/** Stand-in for the entity types ArenaMaker spawns. */
public enum EntityType {
    ZOMBIE, SKELETON, SPIDER, CREEPER, ENDERMAN, WITCH, BLAZE, WITHER_SKELETON, PIGLIN_BRUTE,
    VINDICATOR, RAVAGER, WARDEN
}

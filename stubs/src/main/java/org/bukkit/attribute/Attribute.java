package org.bukkit.attribute;

/** Stand-in for the attributes ArenaMaker reads and sets. */
public enum Attribute {
    GENERIC_MAX_HEALTH, GENERIC_ATTACK_DAMAGE
}

/*
 * Living entity whose health must stay within its max-health attribute; an entity built with zero
 * attack damage, as players are, gets no attack-damage attribute, whereas a server gives players
 * one.
 */
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** Stand-in for a living entity: health bounded by its max-health attribute, effects, its killer. */
public class LivingEntity extends Entity {

    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new java.util.LinkedHashMap<>();
    private double health;
    private Player killer;

    protected LivingEntity(UUID uuid, Location location, double maxHealth, double attackDamage) {
        super(uuid, location);
        attributes.put(Attribute.GENERIC_MAX_HEALTH, new AttributeInstance(maxHealth));
        if (attackDamage > 0) attributes.put(Attribute.GENERIC_ATTACK_DAMAGE, new AttributeInstance(attackDamage));
        this.health = maxHealth;
    }

    /** Null for an attribute this entity does not have. */
    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    public double getHealth() { return health; }

    public double getMaxHealth() { return attributes.get(Attribute.GENERIC_MAX_HEALTH).getValue(); }

    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + ", was " + health);
        }
        this.health = health;
    }

    public Player getKiller() { return killer; }
    public void setKiller(Player killer) { this.killer = killer; }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }
}

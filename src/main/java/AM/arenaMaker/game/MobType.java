/*
 * Catalogues spawnable mobs, tying each Bukkit entity type to a display name, a points value, a
 * base health and a speed multiplier. fromName maps a name in any letter case to its constant.
 */
package AM.arenaMaker.game;

import org.bukkit.entity.EntityType;

public enum MobType {
    ZOMBIE(EntityType.ZOMBIE, "Zombie", 10, 20.0, 1.0),
    SKELETON(EntityType.SKELETON, "Skeleton", 15, 20.0, 1.0),
    SPIDER(EntityType.SPIDER, "Spider", 10, 16.0, 1.2),
    CREEPER(EntityType.CREEPER, "Creeper", 25, 20.0, 0.9),
    ENDERMAN(EntityType.ENDERMAN, "Enderman", 30, 40.0, 1.0),
    WITCH(EntityType.WITCH, "Witch", 20, 26.0, 1.0),
    BLAZE(EntityType.BLAZE, "Blaze", 25, 20.0, 1.0),
    WITHER_SKELETON(EntityType.WITHER_SKELETON, "Wither Skeleton", 35, 20.0, 1.0),
    PIGLIN_BRUTE(EntityType.PIGLIN_BRUTE, "Piglin Brute", 40, 50.0, 1.0),
    VINDICATOR(EntityType.VINDICATOR, "Vindicator", 30, 24.0, 1.0),
    RAVAGER(EntityType.RAVAGER, "Ravager", 100, 100.0, 0.8),
    WARDEN(EntityType.WARDEN, "Warden", 500, 500.0, 0.6);

    private final EntityType entityType;
    private final String display;
    /**
     * Points for a kill before scaling; GameSession.onMobKill multiplies the points it is given by
     * the difficulty's points multiplier.
     */
    private final int points;
    /**
     * Ranges from 16.0 for the Spider to 500.0 for the Warden.
     */
    private final double baseHealth;
    /**
     * 1.0 keeps the normal speed. Lower values, such as the Warden's 0.6, slow a mob; the Spider's
     * 1.2 speeds it up.
     */
    private final double speedMult;

    MobType(EntityType entityType, String display, int points, double baseHealth, double speedMult) {
        this.entityType = entityType;
        this.display = display;
        this.points = points;
        this.baseHealth = baseHealth;
        this.speedMult = speedMult;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public String getDisplay() {
        return display;
    }

    public int getPoints() {
        return points;
    }

    public double getBaseHealth() {
        return baseHealth;
    }

    public double getSpeedMult() {
        return speedMult;
    }

    /**
     * An unknown or null name falls back to ZOMBIE.
     */
    public static MobType fromName(String name) {
        for (MobType type : values()) {
            if (type.name().equalsIgnoreCase(name)) return type;
        }
        return ZOMBIE;
    }
}

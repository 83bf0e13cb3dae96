/*
 * Holds one wave's mob counts and its scaling values (spawn delay, health and damage multipliers,
 * bonus points), and writes them to or reads them from a Bukkit configuration section. The
 * number-only constructor derives every scaling value from the wave number. load uses those same
 * formulas as defaults for keys that are absent. createDefault builds a roster that grows with the
 * wave number on top of that constructor.
 */
package AM.arenaMaker.game;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public class Wave {
    
    private final int number;
    private final Map<MobType, Integer> mobs;
    private final int delaySeconds;
    private final double healthMult;
    private final double damageMult;
    private final int bonusPoints;
    
    public Wave(int number) {
        this.number = number;
        this.mobs = new HashMap<>();
        // A five-second delay; the spawner turns it into ticks.
        this.delaySeconds = 5;
        // Linear scaling from the wave number: wave 5 gives health 1.5, damage 1.25 and 250 bonus
        // points.
        this.healthMult = 1.0 + (number * 0.1);
        this.damageMult = 1.0 + (number * 0.05);
        this.bonusPoints = number * 50;
    }
    
    public Wave(int number, Map<MobType, Integer> mobs, int delaySeconds, 
                double healthMult, double damageMult, int bonusPoints) {
        this.number = number;
        // The given map is stored as is, so addMob writes into the caller's map.
        this.mobs = mobs;
        this.delaySeconds = delaySeconds;
        this.healthMult = healthMult;
        this.damageMult = damageMult;
        this.bonusPoints = bonusPoints;
    }
    
    public int getNumber() { return number; }
    public Map<MobType, Integer> getMobs() { return mobs; }
    /**
     * A type that is already present has the new count added to it, so adding 3 zombies twice
     * gives 6.
     */
    public void addMob(MobType type, int count) { mobs.put(type, mobs.getOrDefault(type, 0) + count); }
    /**
     * Sums the counts of every type, so the result is 0 for an empty wave.
     */
    public int getTotalMobs() { return mobs.values().stream().mapToInt(Integer::intValue).sum(); }
    public int getDelaySeconds() { return delaySeconds; }
    public double getHealthMult() { return healthMult; }
    public double getDamageMult() { return damageMult; }
    public int getBonusPoints() { return bonusPoints; }
    
    public void save(ConfigurationSection section) {
        section.set("delay", delaySeconds);
        section.set("health-mult", healthMult);
        section.set("damage-mult", damageMult);
        section.set("bonus-points", bonusPoints);
        for (Map.Entry<MobType, Integer> entry : mobs.entrySet()) {
            // Each mob count goes under "mobs.<enum name>", which load reads back through
            // MobType.fromName.
            section.set("mobs." + entry.getKey().name(), entry.getValue());
        }
    }
    
    public static Wave load(int number, ConfigurationSection section) {
        Map<MobType, Integer> mobs = new HashMap<>();
        ConfigurationSection mobSection = section.getConfigurationSection("mobs");
        if (mobSection != null) {
            for (String key : mobSection.getKeys(false)) {
                MobType type = MobType.fromName(key);
                // An unknown key falls back to ZOMBIE, so counts of the same type add up.
                mobs.merge(type, mobSection.getInt(key), Integer::sum);
            }
        }
        // The defaults repeat the constructor's formulas, so a section with only mobs loads with
        // the same scaling as new Wave(number).
        return new Wave(
            number,
            mobs,
            section.getInt("delay", 5),
            section.getDouble("health-mult", 1.0 + (number * 0.1)),
            section.getDouble("damage-mult", 1.0 + (number * 0.05)),
            section.getInt("bonus-points", number * 50)
        );
    }
    
    public static Wave createDefault(int waveNum) {
        Wave wave = new Wave(waveNum);
        // Integer division trims the extra types: wave 6 gives baseCount 9, so 9 zombies, 4
        // skeletons and 3 spiders, with creepers starting at wave 7.
        int baseCount = 3 + waveNum;
        wave.addMob(MobType.ZOMBIE, baseCount);
        if (waveNum >= 3) wave.addMob(MobType.SKELETON, baseCount / 2);
        if (waveNum >= 5) wave.addMob(MobType.SPIDER, baseCount / 3);
        if (waveNum >= 7) wave.addMob(MobType.CREEPER, baseCount / 4);
        if (waveNum >= 10) wave.addMob(MobType.WITCH, 2);
        if (waveNum >= 15) wave.addMob(MobType.VINDICATOR, 2);
        if (waveNum >= 20) wave.addMob(MobType.RAVAGER, 1);
        return wave;
    }
}

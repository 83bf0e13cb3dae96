/*
 * Runs the waves of one game session. startNextWave advances the wave counter, takes the session's
 * configured wave or a generated default, and notifies the session. After the wave's delay it
 * spawns each mob near a random spawn point, with scaled health and damage. Spawned mobs are
 * tracked by UUID in aliveMobs. onMobDeath removes them and reports the wave as complete once none
 * remain and spawning has ended. The spawning flag blocks a second start, and blocks the
 * completion check, while a wave is pending or spawning. cleanup removes tracked mobs that are
 * still in the world.
 */
package AM.arenaMaker.game;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.scheduler.BukkitRunnable;

public class WaveSpawner {
    
    private final ArenaMaker plugin;
    private final GameSession session;
    private final Arena arena;
    private final List<Location> spawnPoints;
    private final Set<UUID> aliveMobs;
    private int currentWave;
    private boolean spawning;
    
    public WaveSpawner(ArenaMaker plugin, GameSession session, Arena arena) {
        this.plugin = plugin;
        this.session = session;
        this.arena = arena;
        // A copy, so the fallback to player spawns below adds to this list and not to the arena's.
        this.spawnPoints = new ArrayList<>(arena.getMobSpawns());
        this.aliveMobs = new HashSet<>();
        this.currentWave = 0;
        this.spawning = false;
    }
    
    public void startNextWave() {
        // spawning stays true from this call until spawnWave finishes, so repeated calls in that
        // window are ignored.
        if (spawning) return;
        
        currentWave++;
        spawning = true;
        
        Wave wave = session.getWaveConfig(currentWave);
        if (wave == null) {
            wave = Wave.createDefault(currentWave);
        }
        
        session.onWaveStart(currentWave);
        
        // Delay before spawning; nothing spawns once the game is no longer active.
        final Wave finalWave = wave;
        // Bukkit counts 20 ticks per second, so the default 5-second delay runs the spawn 100
        // ticks later.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (session.getState() != GameSession.State.ACTIVE) return;
                spawnWave(finalWave);
            }
        }.runTaskLater(plugin, wave.getDelaySeconds() * 20L);
    }
    
    private void spawnWave(Wave wave) {
        // The fallback points are added to the list and so stay in use for every later wave.
        if (spawnPoints.isEmpty()) {
            // Use arena spawns if no mob spawns
            if (arena.getSpawn1() != null) spawnPoints.add(arena.getSpawn1());
            if (arena.getSpawn2() != null) spawnPoints.add(arena.getSpawn2());
        }
        
        // With no spawn point at all, the flag is cleared and the wave spawns nothing.
        if (spawnPoints.isEmpty()) {
            spawning = false;
            return;
        }
        
        Random random = new Random();
        
        for (Map.Entry<MobType, Integer> entry : wave.getMobs().entrySet()) {
            MobType type = entry.getKey();
            int count = entry.getValue();
            
            for (int i = 0; i < count; i++) {
                Location spawn = spawnPoints.get(random.nextInt(spawnPoints.size()));
                // Scatters each mob by a random offset in [-2, 2) blocks on X and Z at the same
                // height, so mobs don't stack on one block.
                spawn = spawn.clone().add(random.nextDouble() * 4 - 2, 0, random.nextDouble() * 4 - 2);
                
                spawnMob(type, spawn, wave);
            }
        }
        
        spawning = false;
    }
    
    private void spawnMob(MobType type, Location location, Wave wave) {
        Entity entity = location.getWorld().spawnEntity(location, type.getEntityType());
        
        if (entity instanceof LivingEntity living) {
            // Apply wave scaling
            double health = type.getBaseHealth() * wave.getHealthMult() * session.getHealthMult();
            
            // The max is raised first, since setHealth rejects a value above the max. Base 20 with
            // a wave multiplier of 1.5 and a session multiplier of 1.0 gives 30.
            living.getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(health);
            living.setHealth(health);
            
            // Apply damage multiplier
            AttributeInstance attackAttr = living.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
            // Some living entities have no attack-damage attribute, and they keep their normal
            // damage.
            if (attackAttr != null) {
                double baseDmg = attackAttr.getBaseValue();
                attackAttr.setBaseValue(baseDmg * wave.getDamageMult() * session.getDamageMult());
            }
            
            // Mark mob
            living.setMetadata("arena_mob", new FixedMetadataValue(plugin, session.getId()));
            living.setMetadata("mob_type", new FixedMetadataValue(plugin, type.name()));
            living.setMetadata("mob_points", new FixedMetadataValue(plugin, type.getPoints()));
            
            // Target nearest player
            if (living instanceof Mob mob) {
                mob.setTarget(session.getNearestPlayer(location));
            }
            
            // Only living entities are tracked, so anything else that was spawned never counts
            // toward wave completion.
            aliveMobs.add(entity.getUniqueId());
        }
    }
    
    public void onMobDeath(UUID mobId) {
        // Removing an id that isn't tracked changes nothing. The completion check also requires
        // spawning to be false, so deaths during the delay don't end the wave early.
        aliveMobs.remove(mobId);
        
        // Check if wave is complete
        if (aliveMobs.isEmpty() && !spawning) {
            session.onWaveComplete(currentWave);
        }
    }
    
    public void cleanup() {
        // Entities the server can no longer find are skipped; the set is cleared either way.
        for (UUID mobId : aliveMobs) {
            Entity entity = plugin.getServer().getEntity(mobId);
            if (entity != null) entity.remove();
        }
        aliveMobs.clear();
    }
    
    public int getCurrentWave() { return currentWave; }
    public int getAliveMobCount() { return aliveMobs.size(); }
    public boolean isSpawning() { return spawning; }
    /**
     * Returns the live set, not a copy.
     */
    public Set<UUID> getAliveMobs() { return aliveMobs; }
}

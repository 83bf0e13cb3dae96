/*
 * Mob deaths are matched to a session through metadata stored on the entity, and player deaths
 * through the player's UUID. Player deaths are passed on only while that session is ACTIVE, while
 * quits go to the game manager unfiltered.
 */
package AM.arenaMaker.listener;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.game.GameSession;

import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Hands mob kills, player deaths and quits to the game sessions they belong to.
 */
public class GameListener implements Listener {

    private final ArenaMaker plugin;

    public GameListener(ArenaMaker plugin) {
        this.plugin = plugin;
    }

    /**
     * Only mobs that WaveSpawner marked with the arena_mob metadata (the session id) count.
     */
    @EventHandler
    public void onMobDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.hasMetadata("arena_mob")) return;

        // The first metadata value holds the session id; an id with no matching session means the
        // death is ignored.
        GameSession session = plugin.getGameManager().getSession(entity.getMetadata("arena_mob").get(0).asString());
        if (session == null) return;

        Player killer = entity.getKiller();
        // Points are credited only when a player did the killing. Mobs that die any other way
        // still reach the spawner below.
        if (killer != null) {
            session.onMobKill(killer, entity.getMetadata("mob_points").get(0).asInt());
        }
        // The spawner hears about every tracked mob death, whether or not a player made the kill.
        if (session.getSpawner() != null) {
            session.getSpawner().onMobDeath(entity.getUniqueId());
        }
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        // Deaths while the session is in any other state are ignored.
        if (session != null && session.getState() == GameSession.State.ACTIVE) {
            session.onPlayerDeath(player);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getGameManager().handlePlayerQuit(event.getPlayer());
    }
}

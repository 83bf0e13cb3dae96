/*
 * Forwards every player death, with the killer if any, to the duel manager, and every quit to the
 * duel manager and then the queue manager. It does no filtering of its own.
 */
package AM.arenaMaker.listener;

import AM.arenaMaker.ArenaMaker;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Hands player deaths and quits to the duel and queue managers.
 */
public class DuelListener implements Listener {

    private final ArenaMaker plugin;

    public DuelListener(ArenaMaker plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // getKiller is null when no player caused the death.
        plugin.getDuelManager().handleDeath(player, player.getKiller());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        plugin.getDuelManager().handleQuit(event.getPlayer());
        plugin.getQueueManager().handleQuit(event.getPlayer());
    }
}

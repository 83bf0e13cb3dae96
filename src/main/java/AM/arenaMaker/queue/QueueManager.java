/*
 * Keeps one first-come waiting line per arena and pairs the two players at its head into a match
 * on a repeating server task. Two maps are kept in step. arenaQueues maps an arena id to the
 * ordered UUIDs waiting for it, and playerQueue maps each waiting UUID back to its arena id, so a
 * player can wait in at most one line. addToQueue and removeFromQueue update both maps together.
 * processQueues takes players off the front, checks the arena and whether the players are online,
 * and hands the pair to the duel manager.
 */
package AM.arenaMaker.queue;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.duel.DuelRequest;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.util.Msg;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class QueueManager {
    
    private final ArenaMaker plugin;
    
    /**
     * Lists are created on first join and stay in the map once emptied, so getQueueSize reports 0
     * both for an arena never used and for one drained to nothing.
     */
    private final Map<String, LinkedList<UUID>> arenaQueues;
    /**
     * Reverse index used for the one-queue-per-player check and to find which list to remove a
     * player from without scanning every arena.
     */
    private final Map<UUID, String> playerQueue;
    
    public QueueManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.arenaQueues = new HashMap<>();
        this.playerQueue = new HashMap<>();
        
        // runTaskTimer runs the task on the main server thread, first after 40 ticks and then
        // every 40 ticks, which is about two seconds at 20 ticks per second.
        new BukkitRunnable() {
            @Override
            public void run() {
                processQueues();
            }
        }.runTaskTimer(plugin, 40L, 40L);
    }
    
    public boolean addToQueue(Player player, Arena arena) {
        // The queue check runs before the match check, so a player who is both queued and in a
        // match sees only the first message.
        if (isInQueue(player.getUniqueId())) {
            Msg.error(player, "You're already in a queue.");
            return false;
        }
        
        if (plugin.getDuelManager().isInMatch(player.getUniqueId())) {
            Msg.error(player, "You're already in a match.");
            return false;
        }
        
        LinkedList<UUID> queue = arenaQueues.computeIfAbsent(arena.getId(), k -> new LinkedList<>());
        queue.add(player.getUniqueId());
        playerQueue.put(player.getUniqueId(), arena.getId());
        
        Msg.success(player, "Joined queue for " + Msg.accent(arena.getName()) + ".");
        // The entry was just appended at the end, so the list size equals the player's 1-based
        // position; with two already waiting this prints "Position: 3".
        Msg.send(player, "Position: " + Msg.accent(String.valueOf(queue.size())));
        
        return true;
    }
    
    public boolean removeFromQueue(Player player) {
        // Removing from playerQueue both tests membership and clears the index; a player who was
        // not queued gets no message and false.
        String arenaId = playerQueue.remove(player.getUniqueId());
        if (arenaId == null) return false;
        
        LinkedList<UUID> queue = arenaQueues.get(arenaId);
        if (queue != null) {
            queue.remove(player.getUniqueId());
        }
        
        Msg.send(player, "Left the queue.");
        return true;
    }
    
    public boolean isInQueue(UUID uuid) {
        return playerQueue.containsKey(uuid);
    }
    
    public int getQueuePosition(UUID uuid) {
        String arenaId = playerQueue.get(uuid);
        if (arenaId == null) return -1;
        
        LinkedList<UUID> queue = arenaQueues.get(arenaId);
        if (queue == null) return -1;
        
        // Positions are 1-based and -1 means not queued; the list [A, B, C] gives 3 for C.
        int pos = 1;
        for (UUID id : queue) {
            if (id.equals(uuid)) return pos;
            pos++;
        }
        return -1;
    }
    
    public int getQueueSize(String arenaId) {
        LinkedList<UUID> queue = arenaQueues.get(arenaId);
        return queue == null ? 0 : queue.size();
    }
    
    private void processQueues() {
        for (Map.Entry<String, LinkedList<UUID>> entry : arenaQueues.entrySet()) {
            String arenaId = entry.getKey();
            LinkedList<UUID> queue = entry.getValue();
            
            // Only one pair per arena is taken on each run, so a list of four empties over two
            // runs.
            if (queue.size() < 2) continue;
            
            Arena arena = plugin.getArenaManager().get(arenaId);
            // Players stay queued while the arena is missing, disabled or busy, and are tried
            // again on the next run.
            if (arena == null || !arena.isEnabled() || plugin.getDuelManager().isArenaBusy(arenaId)) {
                continue;
            }
            
            UUID uuid1 = queue.poll();
            UUID uuid2 = queue.poll();
            
            if (uuid1 == null || uuid2 == null) continue;
            
            // Both are dropped from the index before the online check; the branch below re-adds
            // only those still online.
            playerQueue.remove(uuid1);
            playerQueue.remove(uuid2);
            
            Player p1 = Bukkit.getPlayer(uuid1);
            Player p2 = Bukkit.getPlayer(uuid2);
            
            // Put whoever is still online back at the front of the queue
            if (p1 == null || p2 == null) {
                // A player found offline is left out of both maps and loses their place.
                if (p1 != null) {
                    queue.addFirst(uuid1);
                    playerQueue.put(uuid1, arenaId);
                }
                if (p2 != null) {
                    queue.addFirst(uuid2);
                    playerQueue.put(uuid2, arenaId);
                }
                // The pair is not retried on this run; a re-queued player waits for the next run
                // and a new partner.
                continue;
            }
            
            Kit kit = plugin.getKitManager().get("pvp");
            // The configured value falls back to 300 when unset and is raised to at least 30, so
            // 10 becomes 30 and 600 stays 600.
            int duration = Math.max(30, plugin.getConfig().getInt("duel.default-duration", 300));
            DuelRequest request = new DuelRequest(uuid1, uuid2, arena, kit, 0.0, duration);
            
            // A player who entered another match meanwhile is not paired.
            if (!plugin.getDuelManager().startMatch(request)) continue;
            
            Msg.success(p1, "Match found! Fighting " + Msg.accent(p2.getName()));
            Msg.success(p2, "Match found! Fighting " + Msg.accent(p1.getName()));
        }
    }
    
    /**
     * Same path as leaving by hand, so nothing happens for a player who was not queued.
     */
    public void handleQuit(Player player) {
        removeFromQueue(player);
    }
}

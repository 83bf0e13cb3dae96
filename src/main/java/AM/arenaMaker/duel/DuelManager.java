/*
 * Keeps track of duel requests and running matches. sendRequest stores at most one pending request
 * per target, and acceptRequest removes it and hands it to startMatch. startMatch records the
 * match in three places, activeMatches by id, playerMatches by each participant's UUID and
 * busyArenas by arena id, and endMatch, reached from DuelMatch's cleanup, removes it from all
 * three. Expired requests are pruned lazily when requests are sent or read.
 */
package AM.arenaMaker.duel;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.kit.Kit;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class DuelManager {

    private final ArenaMaker plugin;
    // Keyed by the target of the request
    private final Map<UUID, DuelRequest> pendingRequests;
    private final Map<String, DuelMatch> activeMatches;
    /**
     * Participant UUID to match id; containsKey here is the whole isInMatch test.
     */
    private final Map<UUID, String> playerMatches;
    /**
     * Arena ids in use from startMatch until endMatch.
     */
    private final Set<String> busyArenas;
    /**
     * Source of match ids, never reset, so ids stay distinct for the life of this manager.
     */
    private int matchCounter;

    public DuelManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.pendingRequests = new HashMap<>();
        this.activeMatches = new HashMap<>();
        this.playerMatches = new HashMap<>();
        this.busyArenas = new HashSet<>();
        this.matchCounter = 0;
    }

    public boolean sendRequest(Player sender, Player target, Arena arena, Kit kit, double wager, int duration) {
        // There is no check for an existing request to the target, so a later request to the same
        // player replaces the earlier one, from any sender.
        if (isInMatch(sender.getUniqueId()) || isInMatch(target.getUniqueId())) return false;
        if (isArenaBusy(arena.getId())) return false;
        cleanExpiredRequests();
        DuelRequest request = new DuelRequest(sender.getUniqueId(), target.getUniqueId(), arena, kit, wager, duration);
        pendingRequests.put(target.getUniqueId(), request);
        return true;
    }

    public DuelRequest getRequest(Player player) {
        cleanExpiredRequests();
        return pendingRequests.get(player.getUniqueId());
    }

    /**
     * Returns the target's pending request only when it came from this sender; a request from
     * someone else gives null.
     */
    public DuelRequest getRequestFrom(Player sender, Player target) {
        cleanExpiredRequests();
        DuelRequest request = pendingRequests.get(target.getUniqueId());
        if (request != null && request.getSender().equals(sender.getUniqueId())) return request;
        return null;
    }

    public boolean acceptRequest(Player player) {
        // The request is removed before the expiry check, so an expired one is discarded even
        // though false is returned.
        DuelRequest request = pendingRequests.remove(player.getUniqueId());
        if (request == null || request.isExpired()) return false;
        return startMatch(request);
    }

    public boolean denyRequest(Player player) {
        return pendingRequests.remove(player.getUniqueId()) != null;
    }

    public boolean startMatch(DuelRequest request) {
        // Either player may have entered another match, by request or queue, since this was made.
        if (isArenaBusy(request.getArena().getId()) || isInMatch(request.getSender()) || isInMatch(request.getTarget())) return false;
        // Pre-increment, so the first match id is "match_1".
        String matchId = "match_" + (++matchCounter);
        DuelMatch match = new DuelMatch(matchId, 
                request.getArena(), 
                request.getSender(), 
                request.getTarget(), 
                request.getKit(), 
                request.getWager(), 
                request.getDuration());
        // All three registrations happen before match.start, because start calls cancel when a
        // player is offline and cancel's cleanup calls endMatch, which undoes them.
        activeMatches.put(matchId, match);
        playerMatches.put(request.getSender(), matchId);
        playerMatches.put(request.getTarget(), matchId);
        busyArenas.add(request.getArena().getId());
        match.start(plugin);
        // True once the match is registered and started, even if start cancelled it at once.
        return true;
    }

    public DuelMatch getMatch(String id) {
        return activeMatches.get(id);
    }

    public DuelMatch getPlayerMatch(UUID uuid) {
        String matchId = playerMatches.get(uuid);
        if (matchId == null) return null;
        return activeMatches.get(matchId);
    }

    public boolean isInMatch(UUID uuid) {
        return playerMatches.containsKey(uuid);
    }

    public boolean isArenaBusy(String arenaId) {
        return busyArenas.contains(arenaId);
    }

    /**
     * An unknown or already ended id is ignored, so repeated calls do nothing.
     */
    public void endMatch(String matchId) {
        DuelMatch match = activeMatches.remove(matchId);
        if (match == null) return;
        playerMatches.remove(match.getPlayer1());
        playerMatches.remove(match.getPlayer2());
        busyArenas.remove(match.getArena().getId());
    }

    public void handleDeath(Player player, Player killer) {
        DuelMatch match = getPlayerMatch(player.getUniqueId());
        if (match == null) return;
        // Deaths during countdown or while ending change no stats and decide nothing.
        if (match.getState() != DuelMatch.State.ACTIVE) return;
        plugin.getStatsManager().get(player.getUniqueId()).addDeath();
        // A kill counts only for a killer in this match; a null killer, such as an environmental
        // death, records just the death.
        if (killer != null && match.isParticipant(killer.getUniqueId())) plugin.getStatsManager().get(killer.getUniqueId()).addKill();
        // The dead player's opponent is declared the winner.
        UUID winnerId = match.getOpponent(player.getUniqueId());
        match.endWithWinner(plugin, winnerId);
    }

    public void handleQuit(Player player) {
        // Drops the request sent to this player, then every request this player sent to others.
        pendingRequests.remove(player.getUniqueId());
        pendingRequests.values().removeIf(r -> r.getSender().equals(player.getUniqueId()));
        DuelMatch match = getPlayerMatch(player.getUniqueId());
        // Ending here still keeps the match registered until the delayed cleanup in DuelMatch
        // calls endMatch. A quit during the countdown loses the match as well.
        if (match != null && (match.getState() == DuelMatch.State.ACTIVE || match.getState() == DuelMatch.State.COUNTDOWN)) {
            UUID winnerId = match.getOpponent(player.getUniqueId());
            match.endWithWinner(plugin, winnerId);
        }
    }

    public Collection<DuelMatch> getActiveMatches() {
        // The map's live values view, so it changes as matches start and end.
        return activeMatches.values();
    }

    public int getActiveMatchCount() {
        return activeMatches.size();
    }

    /**
     * Returns the first enabled arena not in use, in the order getAll gives them, or null when
     * every one is disabled or busy.
     */
    public Arena findAvailableArena() {
        for (Arena arena : plugin.getArenaManager().getAll()) {
            if (arena.isEnabled() && !isArenaBusy(arena.getId())) return arena;
        }
        return null;
    }

    private void cleanExpiredRequests() {
        // removeIf on the values view deletes the matching entries from the map itself.
        pendingRequests.values().removeIf(DuelRequest::isExpired);
    }
}

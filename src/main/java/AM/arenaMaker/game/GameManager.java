/*
 * Keeps the registry of running game sessions and which player and arena belong to each. Three
 * maps are kept in step: session id to session, player UUID to session id, and arena id to session
 * id. This means an arena hosts at most one session and a player sits in at most one. Sessions are
 * created here and players join and leave through here. GameSession's cleanup calls endSession to
 * drop every mapping.
 */
package AM.arenaMaker.game;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class GameManager {

    private final ArenaMaker plugin;
    private final Map<String, GameSession> sessions;
    private final Map<UUID, String> playerSessions;
    private final Map<String, String> arenaSessions;
    /**
     * It only grows, so ids are not reused within one manager: the first session is "game_1", the
     * next "game_2".
     */
    private int sessionCounter;

    public GameManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.sessions = new HashMap<>();
        this.playerSessions = new HashMap<>();
        this.arenaSessions = new HashMap<>();
        this.sessionCounter = 0;
    }

    public GameSession createSession(Arena arena, GameMode mode) {
        // Returns null when the arena already has a session, so callers must check the result.
        if (isArenaBusy(arena.getId())) return null;
        
        String sessionId = "game_" + (++sessionCounter);
        GameSession session = new GameSession(plugin, sessionId, arena, mode);
        sessions.put(sessionId, session);
        arenaSessions.put(arena.getId(), sessionId);
        return session;
    }

    public GameSession getSession(String id) {
        return sessions.get(id);
    }

    public GameSession getPlayerSession(UUID uuid) {
        String sessionId = playerSessions.get(uuid);
        if (sessionId == null) return null;
        return sessions.get(sessionId);
    }

    public GameSession getArenaSession(String arenaId) {
        String sessionId = arenaSessions.get(arenaId);
        return sessionId != null ? sessions.get(sessionId) : null;
    }

    public boolean isInGame(UUID uuid) {
        return playerSessions.containsKey(uuid);
    }

    public boolean isArenaBusy(String arenaId) {
        return arenaSessions.containsKey(arenaId);
    }

    public boolean joinSession(Player player, GameSession session) {
        if (isInGame(player.getUniqueId())) return false;
        // The player mapping is written only after GameSession.join accepts, so a refused join
        // (full, already started or duplicate) leaves no trace here.
        if (session.join(player)) {
            playerSessions.put(player.getUniqueId(), session.getId());
            return true;
        }
        return false;
    }

    public void leaveSession(Player player) {
        // The mapping is removed first, so the player counts as out of any game even when the
        // session no longer exists.
        String sessionId = playerSessions.remove(player.getUniqueId());
        if (sessionId == null) return;
        
        GameSession session = sessions.get(sessionId);
        if (session != null) {
            session.leave(player);
        }
    }

    public void endSession(String sessionId) {
        // Ending an unknown or already ended id does nothing.
        GameSession session = sessions.remove(sessionId);
        if (session == null) return;
        
        arenaSessions.remove(session.getArena().getId());
        for (UUID uuid : session.getPlayers()) {
            playerSessions.remove(uuid);
        }
    }

    public Collection<GameSession> getActiveSessions() {
        // Returns the map's live values view, which changes as sessions are created or ended.
        return sessions.values();
    }

    public int getActiveSessionCount() {
        return sessions.size();
    }

    public void handlePlayerQuit(Player player) {
        leaveSession(player);
    }
}

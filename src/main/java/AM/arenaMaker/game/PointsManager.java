/*
 * Tracks points for the players of one session: a spendable balance that removePoints lowers, and
 * a running total of everything earned. GameSession creates one instance per session and adds
 * points at game start, on kills and for wave bonuses. It resets a player's balance when they
 * leave or the game ends.
 */
package AM.arenaMaker.game;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class PointsManager {

    private final ArenaMaker plugin;
    private final Map<UUID, Integer> sessionPoints;
    /**
     * Only ever grows, because removals and resets touch sessionPoints alone. A player who earned
     * 600 and spent 200 has a balance of 400 and a total of 600.
     */
    private final Map<UUID, Integer> totalPoints;

    public PointsManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.sessionPoints = new HashMap<>();
        this.totalPoints = new HashMap<>();
    }

    public int getPoints(UUID uuid) {
        return sessionPoints.getOrDefault(uuid, 0);
    }

    public int getTotalPoints(UUID uuid) {
        return totalPoints.getOrDefault(uuid, 0);
    }

    public void addPoints(Player player, int amount, String reason) {
        UUID uuid = player.getUniqueId();
        int current = sessionPoints.getOrDefault(uuid, 0);
        sessionPoints.put(uuid, current + amount);
        totalPoints.merge(uuid, amount, Integer::sum);
        Msg.actionBar(player, "+" + amount + " points (" + reason + ")");
    }

    public void addPoints(UUID uuid, int amount) {
        int current = sessionPoints.getOrDefault(uuid, 0);
        sessionPoints.put(uuid, current + amount);
        totalPoints.merge(uuid, amount, Integer::sum);
    }

    public boolean removePoints(Player player, int amount) {
        UUID uuid = player.getUniqueId();
        int current = sessionPoints.getOrDefault(uuid, 0);
        // A removal larger than the balance fails and changes nothing; spending exactly the
        // balance leaves 0.
        if (current < amount) return false;
        sessionPoints.put(uuid, current - amount);
        return true;
    }

    public boolean hasPoints(UUID uuid, int amount) {
        return sessionPoints.getOrDefault(uuid, 0) >= amount;
    }

    /**
     * The player's total is kept.
     */
    public void resetSession(UUID uuid) {
        sessionPoints.remove(uuid);
    }

    public void resetAll() {
        sessionPoints.clear();
    }

    private List<Map.Entry<UUID, Integer>> getSorted() {
        List<Map.Entry<UUID, Integer>> sorted = new ArrayList<>(sessionPoints.entrySet());
        // Highest balance first; List.sort is stable, so equal balances keep the map's order.
        sorted.sort((a, b) -> b.getValue().compareTo(a.getValue()));
        return sorted;
    }

    public List<Map.Entry<UUID, Integer>> getTopPoints(int limit) {
        List<Map.Entry<UUID, Integer>> sorted = getSorted();
        // Returns a view of a freshly sorted list. A limit above the size is clamped; a negative
        // limit throws.
        return sorted.subList(0, Math.min(limit, sorted.size()));
    }

    public int getRank(UUID uuid) {
        List<Map.Entry<UUID, Integer>> sorted = getSorted();
        // Ranks start at 1: with A at 700 and B at 500, B ranks 2. -1 means the player has no
        // balance, including after resetSession.
        for (int i = 0; i < sorted.size(); i++) {
            if (sorted.get(i).getKey().equals(uuid)) {
                return i + 1;
            }
        }
        return -1;
    }
}

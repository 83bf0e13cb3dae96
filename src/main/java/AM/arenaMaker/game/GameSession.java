/*
 * Runs one match in one arena, from lobby to teardown. The state moves from WAITING to COUNTDOWN
 * on start, to ACTIVE when the countdown ends with enough players, and to ENDING in end. Scheduled
 * tasks check the state each time they run and stop or skip once it has moved on. Players, alive
 * players and kills are tracked per UUID, while lives are one pool shared by everyone and refilled
 * from the Difficulty. In wave modes a WaveSpawner is created at the start and its next wave is
 * started after each completed one. end schedules cleanup, which restores players and unregisters
 * the session from GameManager.
 */
package AM.arenaMaker.game;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.reward.Reward;
import AM.arenaMaker.shop.Shop;
import AM.arenaMaker.util.Msg;
import AM.arenaMaker.util.PlayerState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class GameSession {

    public enum State {
        WAITING, COUNTDOWN, ACTIVE, PAUSED, ENDING
    }

    /**
     * Bukkit schedules in ticks at 20 per second, so WAVE_DELAY_TICKS and END_DELAY_TICKS are 5
     * seconds and RESPAWN_DELAY_TICKS is 3.
     */
    private static final long TICKS_PER_SEC = 20L;
    private static final int COUNTDOWN_SECS = 5;
    /**
     * Each online player is given this many points when the game begins, before any kills.
     */
    private static final int START_POINTS = 500;
    private static final int WAVE_DELAY_TICKS = 100;
    private static final int END_DELAY_TICKS = 100;
    private static final int RESPAWN_DELAY_TICKS = 60;

    private final ArenaMaker plugin;
    private final String id;
    private final Arena arena;
    private final GameMode mode;
    private final Set<UUID> players;
    /**
     * Players still in play. A player is removed on death once the shared lives are gone, and the
     * game ends when this set empties.
     */
    private final Set<UUID> alive;
    private final Map<UUID, Integer> kills;
    private final Map<Integer, Wave> waves;
    private final PointsManager points;

    private State state;
    private WaveSpawner spawner;
    private Shop shop;
    private BukkitTask gameTask;
    private int timeElapsed;
    private int currentWave;
    private Difficulty difficulty;
    /**
     * One pool for the whole session, not one per player: any player's death spends from it.
     */
    private int lives;

    public GameSession(ArenaMaker plugin, String id, Arena arena, GameMode mode) {
        this.plugin = plugin;
        this.id = id;
        this.arena = arena;
        this.mode = mode;
        this.players = new HashSet<>();
        this.alive = new HashSet<>();
        this.kills = new HashMap<>();
        this.waves = new HashMap<>();
        this.points = new PointsManager(plugin);
        this.state = State.WAITING;
        this.shop = plugin.getShopManager().getDefault();
        this.difficulty = Difficulty.NORMAL;
        this.lives = difficulty.getStartingLives();
    }

    public String getId() {
        return id;
    }

    public Arena getArena() {
        return arena;
    }

    public GameMode getMode() {
        return mode;
    }

    public State getState() {
        return state;
    }

    public Set<UUID> getPlayers() {
        return players;
    }

    public Set<UUID> getAlive() {
        return alive;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public boolean isPlayer(UUID uuid) {
        return players.contains(uuid);
    }

    public boolean isAlive(UUID uuid) {
        return alive.contains(uuid);
    }

    public int getKills(UUID uuid) {
        return kills.getOrDefault(uuid, 0);
    }

    public PointsManager getPoints() {
        return points;
    }

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public int getCurrentWave() {
        return currentWave;
    }

    public int getTimeElapsed() {
        return timeElapsed;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    /**
     * This also refills lives, so changing difficulty mid-game restarts the pool at the new count.
     */
    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
        this.lives = difficulty.getStartingLives();
    }

    public int getLives() {
        return lives;
    }

    /**
     * Returns false and changes nothing once the pool is at 0.
     */
    public boolean useLife() {
        if (lives <= 0) return false;
        lives--;
        return true;
    }

    public double getHealthMult() {
        return difficulty.getHealthMult();
    }

    public double getDamageMult() {
        return difficulty.getDamageMult();
    }

    public double getPointsMult() {
        return difficulty.getPointsMult();
    }

    public double getPriceMult() {
        return difficulty.getPriceMult();
    }

    public Wave getWaveConfig(int wave) {
        return waves.get(wave);
    }

    public void setWaveConfig(int wave, Wave config) {
        waves.put(wave, config);
    }

    public boolean join(Player player) {
        // Joining is refused once the countdown has begun, once the mode's maximum is reached, or
        // when the player has already joined.
        if (state != State.WAITING) return false;
        if (players.size() >= mode.getMaxPlayers()) return false;
        if (players.contains(player.getUniqueId())) return false;

        // State is saved before the inventory is cleared below, so it is taken from the player as
        // they were before joining.
        savePlayerState(player);

        players.add(player.getUniqueId());
        alive.add(player.getUniqueId());
        kills.put(player.getUniqueId(), 0);

        // Falls back to the first spawn when the arena has no lobby.
        player.teleport(arena.getLobby() != null ? arena.getLobby() : arena.getSpawn1());
        player.setGameMode(org.bukkit.GameMode.SURVIVAL);
        player.getInventory().clear();
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);

        broadcast(Msg.accent(player.getName()) + " joined! (" + players.size() + "/" + mode.getMaxPlayers() + ")");

        // This only announces; the game starts when start is called.
        if (players.size() >= mode.getMinPlayers()) {
            broadcast("Enough players! Type " + Msg.accent("/game start") + " to begin.");
        }

        return true;
    }

    public void leave(Player player) {
        players.remove(player.getUniqueId());
        alive.remove(player.getUniqueId());
        restorePlayerState(player);
        // The player's session points and shop purchases are dropped, but their kill count stays
        // in kills.
        points.resetSession(player.getUniqueId());
        plugin.getShopManager().resetPurchases(player.getUniqueId());

        broadcast(Msg.accent(player.getName()) + " left the game.");

        // In an active game, the last alive player leaving ends it; in WAITING or COUNTDOWN the
        // session stays open.
        if (state == State.ACTIVE && alive.isEmpty()) {
            end();
        }
    }

    public void start() {
        // Does nothing unless the session is WAITING with at least the mode's minimum; INFECTED,
        // for example, needs 4 players.
        if (state != State.WAITING) return;
        if (players.size() < mode.getMinPlayers()) return;

        state = State.COUNTDOWN;

        // Runs once per second from tick 0: shows 5..1, then on the sixth run starts the game, or
        // waits again if players left below the minimum, and stops itself; a session that left
        // COUNTDOWN (stopped) stops it at once.
        new BukkitRunnable() {
            int count = COUNTDOWN_SECS;

            @Override
            public void run() {
                if (state != State.COUNTDOWN) {
                    cancel();
                    return;
                }

                if (count <= 0) {
                    // Players may have left during the countdown; dropping back to WAITING lets
                    // start be called again.
                    if (players.size() < mode.getMinPlayers()) state = State.WAITING;
                    else beginGame();
                    cancel();
                    return;
                }

                for (UUID uuid : players) {
                    Player p = Bukkit.getPlayer(uuid);
                    if (p != null) {
                        Msg.title(p, String.valueOf(count), "Get ready!");
                    }
                }

                count--;
            }
        }.runTaskTimer(plugin, 0L, TICKS_PER_SEC);
    }

    private void beginGame() {
        state = State.ACTIVE;
        timeElapsed = 0;
        currentWave = 0;

        // Only online players advance the counter, so spawns alternate among those actually
        // teleported. With A online, B offline and C online, A goes to spawn1 and C to spawn2.
        int i = 0;

        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                Location spawn = i % 2 == 0 ? arena.getSpawn1() : arena.getSpawn2();

                // If the spawn is missing, the player stays where join put them (the lobby or
                // spawn1).
                if (spawn != null) {
                    p.teleport(spawn);
                }

                Msg.title(p, "GO!", mode.getDisplay());

                points.addPoints(uuid, START_POINTS);

                i++;
            }
        }

        // Only WAVES enables this, so other modes have no spawner and the mob count is left off
        // the action bar.
        if (mode.isWavesEnabled()) {
            spawner = new WaveSpawner(plugin, this, arena);
            spawner.startNextWave();
        }

        // Starts one second in, then each second adds to timeElapsed and refreshes the action bar;
        // end also cancels it directly.
        gameTask = new BukkitRunnable() {
            @Override
            public void run() {
                if (state != State.ACTIVE) {
                    cancel();
                    return;
                }

                timeElapsed++;
                updateScoreboard();
            }
        }.runTaskTimer(plugin, TICKS_PER_SEC, TICKS_PER_SEC);
    }

    public void onWaveStart(int wave) {
        currentWave = wave;
        broadcast("Wave " + Msg.accent(String.valueOf(wave)) + " starting!");

        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null && spawner != null) {
                Msg.title(p, "Wave " + wave, spawner.getAliveMobCount() + " enemies");
            }
        }
    }

    public void onWaveComplete(int wave) {
        Wave config = getWaveConfig(wave);
        // Without a configured wave the base bonus is 50 per wave number, then it is scaled and
        // truncated. Wave 3 on HARD gives 150 × 0.8 = 120; on EASY it gives 195.
        int baseBonus = config != null ? config.getBonusPoints() : wave * 50;
        int bonus = (int) (baseBonus * getPointsMult());

        broadcast("Wave " + Msg.accent(String.valueOf(wave)) + " complete! +" + bonus + " bonus points");

        // Only players still alive get the bonus.
        for (UUID uuid : alive) {
            points.addPoints(uuid, bonus);
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                Msg.title(p, "Wave Complete!", "Shop: /game shop");
            }
        }

        // The next wave starts 5 seconds later, and only if the game is still active at that
        // point.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (state == State.ACTIVE) {
                    spawner.startNextWave();
                }
            }
        }.runTaskLater(plugin, WAVE_DELAY_TICKS);
    }

    public void onMobKill(Player killer, int mobPoints) {
        if (!isPlayer(killer.getUniqueId())) return;

        kills.merge(killer.getUniqueId(), 1, Integer::sum);
        // Truncated after scaling: 10 mob points on HARD become 8.
        int adjusted = (int) (mobPoints * getPointsMult());
        points.addPoints(killer, adjusted, "Kill");
    }

    public void onPlayerDeath(Player player) {
        // Any death while the shared pool has lives costs one life and respawns the player. On
        // NORMAL, for example, three deaths across all players are absorbed and the fourth
        // eliminates.
        if (lives > 0) {
            useLife();
            broadcast(Msg.accent(player.getName()) + " died! Lives: " + lives);
            respawnPlayer(player);
            return;
        }

        alive.remove(player.getUniqueId());
        broadcast(Msg.accent(player.getName()) + " is out!");

        if (alive.isEmpty()) {
            end();
        }
    }

    private void respawnPlayer(Player player) {
        new BukkitRunnable() {
            @Override
            public void run() {
                // A game that ended during the delay respawns no one.
                if (state != State.ACTIVE) return;

                // Every respawn uses the first spawn, whichever spawn the player started at.
                Location spawn = arena.getSpawn1();
                if (spawn != null) {
                    player.teleport(spawn);
                }
                player.setHealth(player.getMaxHealth());
                player.setFoodLevel(20);
                Msg.title(player, "Respawned!", lives + " lives left");
            }
        }.runTaskLater(plugin, RESPAWN_DELAY_TICKS);
    }

    public void end() {
        // A session already ending is not ended again, as in DuelMatch.
        if (state == State.ENDING) return;

        state = State.ENDING;

        if (gameTask != null) gameTask.cancel();
        if (spawner != null) spawner.cleanup();

        int highestWave = currentWave;
        UUID topKiller = null;
        int topKills = 0;

        // Only a strictly higher count replaces the leader, so a tie goes to whichever entry the
        // map yields first. With no kills at all, the summary shows "Nobody" with 0.
        for (Map.Entry<UUID, Integer> entry : kills.entrySet()) {
            if (entry.getValue() > topKills) {
                topKills = entry.getValue();
                topKiller = entry.getKey();
            }
        }

        String topName = topKiller != null ? Bukkit.getOfflinePlayer(topKiller).getName() : "Nobody";

        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                Msg.title(p, "Game Over!", "Wave " + highestWave);
                Msg.raw(p, "");
                Msg.info(p, "Game Summary");
                Msg.send(p, "Waves: " + Msg.accent(String.valueOf(highestWave)));
                Msg.send(p, "Your Kills: " + Msg.accent(String.valueOf(kills.getOrDefault(uuid, 0))));
                Msg.send(p, "Your Points: " + Msg.accent(String.valueOf(points.getPoints(uuid))));
                Msg.send(p, "Top Killer: " + Msg.accent(topName) + " (" + topKills + ")");
                Msg.raw(p, "");

                // Every online player in the session is credited a win and given the "win" reward,
                // if one is configured.
                plugin.getStatsManager().get(uuid).addWin();

                Reward reward = plugin.getRewardManager().get("win");
                if (reward != null) {
                    reward.give(p, plugin);
                }
            }
        }

        // Teardown runs 5 seconds after the summary is shown.
        new BukkitRunnable() {
            @Override
            public void run() {
                cleanup();
            }
        }.runTaskLater(plugin, END_DELAY_TICKS);
    }

    private void cleanup() {
        // Offline players are not restored, but their session points and purchases are still
        // reset.
        for (UUID uuid : new HashSet<>(players)) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                restorePlayerState(p);
            }
            points.resetSession(uuid);
            plugin.getShopManager().resetPurchases(uuid);
        }

        // Must run while the player set is still filled so their session mappings get removed
        plugin.getGameManager().endSession(id);

        players.clear();
        alive.clear();
        kills.clear();
    }

    private void savePlayerState(Player player) {
        PlayerState.save(player);
    }

    private void restorePlayerState(Player player) {
        PlayerState.restore(player);
    }

    /**
     * Returns null when no alive, online player is in the location's world. Comparing squared
     * distances gives the same order as real distances without taking a square root.
     */
    public Player getNearestPlayer(Location location) {
        Player nearest = null;
        double nearestDist = Double.MAX_VALUE;

        for (UUID uuid : alive) {
            Player p = Bukkit.getPlayer(uuid);
            // Bukkit rejects distance checks between different worlds, so only same-world players
            // are compared.
            if (p != null && p.getWorld().equals(location.getWorld())) {
                double dist = p.getLocation().distanceSquared(location);
                if (dist < nearestDist) {
                    nearestDist = dist;
                    nearest = p;
                }
            }
        }

        return nearest;
    }

    private void broadcast(String message) {
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                Msg.send(p, message);
            }
        }
    }

    /**
     * Writes the action bar each second, for example "Hard | Wave: 2 | Mobs: 5 | Points: 620 |
     * Lives: 2" (colour codes left out here).
     */
    private void updateScoreboard() {
        for (UUID uuid : players) {
            Player p = Bukkit.getPlayer(uuid);
            if (p != null) {
                StringBuilder info = new StringBuilder();
                info.append(difficulty.getColor()).append(difficulty.getDisplay()).append(" ");
                info.append("§f| Wave: ").append(currentWave);

                if (spawner != null) {
                    info.append(" | Mobs: ").append(spawner.getAliveMobCount());
                }

                info.append(" | Points: ").append(points.getPoints(uuid));

                // Lives are hidden for a difficulty that starts with none, which is NIGHTMARE.
                if (difficulty.getStartingLives() > 0) {
                    info.append(" | Lives: ").append(lives);
                }

                Msg.actionBar(p, info.toString());
            }
        }
    }

    public WaveSpawner getSpawner() {
        return spawner;
    }
}

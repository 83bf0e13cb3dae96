/*
 * Runs one duel between two players from setup to cleanup. State moves from WAITING to COUNTDOWN
 * in start, to ACTIVE in the countdown task, and to ENDING through endWithWinner, endDraw or
 * cancel. Two repeating scheduler tasks drive the countdown and the match clock, and each stops
 * itself once state is no longer what it expects. Ending records stats, saves them and, 60 ticks
 * later, restores both players' saved state and unregisters the match from DuelManager.
 */
package AM.arenaMaker.duel;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.reward.Reward;
import AM.arenaMaker.util.Msg;
import AM.arenaMaker.util.PlayerState;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class DuelMatch {

    public enum State { WAITING, COUNTDOWN, ACTIVE, ENDING }

    private static final long TICKS_PER_SEC = 20L;
    private static final int COUNTDOWN_SECS = 5;
    /**
     * 60 ticks at 20 per second is a 3 second pause between the result titles and the restore.
     */
    private static final int END_DELAY_TICKS = 60;

    private final String id;
    private final Arena arena;
    private final UUID player1;
    private final UUID player2;
    private final Kit kit;
    private final double wager;
    /**
     * Match length in seconds; the clock counts it down once per second.
     */
    private final int duration;

    private State state;
    /**
     * Wall-clock milliseconds when the fight began, set on entering ACTIVE.
     */
    private long startTime;
    private int timeLeft;
    private UUID winner;
    /**
     * Kept so the end methods can stop the clock; the countdown task is not kept because it stops
     * itself through its state check.
     */
    private BukkitTask timerTask;

    public DuelMatch(String id, Arena arena, UUID player1, UUID player2, Kit kit, double wager, int duration) {
        this.id = id;
        this.arena = arena;
        this.player1 = player1;
        this.player2 = player2;
        this.kit = kit;
        this.wager = wager;
        this.duration = duration;
        this.state = State.WAITING;
    }

    public String getId() { return id; }
    public Arena getArena() { return arena; }
    public UUID getPlayer1() { return player1; }
    public UUID getPlayer2() { return player2; }
    public Kit getKit() { return kit; }
    public double getWager() { return wager; }
    public int getDuration() { return duration; }
    public State getState() { return state; }
    public UUID getWinner() { return winner; }
    public int getTimeLeft() { return timeLeft; }
    public boolean isParticipant(UUID uuid) { return player1.equals(uuid) || player2.equals(uuid); }
    /**
     * Any UUID other than player1 yields player1, so callers must pass a participant.
     */
    public UUID getOpponent(UUID uuid) { return player1.equals(uuid) ? player2 : player1; }

    public void start(ArenaMaker plugin) {
        Player p1 = Bukkit.getPlayer(player1);
        Player p2 = Bukkit.getPlayer(player2);
        // Cancelling here ends and unregisters the match before anything is done to either player.
        if (p1 == null || p2 == null) { cancel(plugin); return; }
        // Saved before the teleport and inventory clear so restoreAndCleanup can return both
        // players to how they were.
        savePlayerState(p1);
        savePlayerState(p2);
        p1.teleport(arena.getSpawn1());
        p2.teleport(arena.getSpawn2());
        p1.setGameMode(GameMode.SURVIVAL);
        p2.setGameMode(GameMode.SURVIVAL);
        p1.getInventory().clear();
        p2.getInventory().clear();
        // With no kit both players fight with empty inventories.
        if (kit != null) {
            kit.apply(p1);
            kit.apply(p2);
        }
        p1.setHealth(p1.getMaxHealth());
        p2.setHealth(p2.getMaxHealth());
        p1.setFoodLevel(20);
        p2.setFoodLevel(20);
        // Set before the countdown task starts, so its first run sees COUNTDOWN and does not stop
        // itself.
        state = State.COUNTDOWN;
        startCountdown(plugin, p1, p2);
    }

    private void startCountdown(ArenaMaker plugin, Player p1, Player p2) {
        new BukkitRunnable() {
            // Shows 5 down to 1, one per second, then on the sixth run switches to ACTIVE; from
            // the first tick to the fight takes about 5 seconds. A match that ended meanwhile
            // stops it at once.
            int count = COUNTDOWN_SECS;
            @Override public void run() {
                if (state != State.COUNTDOWN) { cancel(); return; }
                if (count <= 0) {
                    state = State.ACTIVE;
                    startTime = System.currentTimeMillis();
                    timeLeft = duration;
                    Msg.title(p1, "FIGHT!", "");
                    Msg.title(p2, "FIGHT!", "");
                    startTimer(plugin);
                    cancel();
                    return;
                }
                Msg.title(p1, String.valueOf(count), "Get ready!");
                Msg.title(p2, String.valueOf(count), "Get ready!");
                count--;
            }
        }.runTaskTimer(plugin, 0L, TICKS_PER_SEC);
    }

    private void startTimer(ArenaMaker plugin) {
        // The first run comes one second after the fight starts; with a duration of 120 it shows
        // 01:59 first, and the run that reaches 0 calls endDraw.
        timerTask = new BukkitRunnable() {
            @Override public void run() {
                if (state != State.ACTIVE) { cancel(); return; }
                timeLeft--;
                Player p1 = Bukkit.getPlayer(player1);
                Player p2 = Bukkit.getPlayer(player2);
                if (p1 != null) Msg.actionBar(p1, formatTime(timeLeft));
                if (p2 != null) Msg.actionBar(p2, formatTime(timeLeft));
                // Titles cover the final ten seconds, 10 down to 1; at 0 the draw titles appear
                // instead.
                if (timeLeft <= 10 && timeLeft > 0) {
                    if (p1 != null) Msg.title(p1, String.valueOf(timeLeft), "Time running out!");
                    if (p2 != null) Msg.title(p2, String.valueOf(timeLeft), "Time running out!");
                }
                if (timeLeft <= 0) {
                    endDraw(plugin);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, TICKS_PER_SEC, TICKS_PER_SEC);
    }

    /**
     * Minutes and seconds, zero-padded: 125 seconds gives "02:05".
     */
    private String formatTime(int seconds) {
        int mins = seconds / 60;
        int secs = seconds % 60;
        return String.format("%02d:%02d", mins, secs);
    }

    public void endWithWinner(ArenaMaker plugin, UUID winnerId) {
        // A second end call, such as a death and a quit close together or the clock running out
        // just after a win, changes nothing, so each match has one result.
        if (state == State.ENDING) return;
        state = State.ENDING;
        winner = winnerId;
        // Stops the clock so it cannot declare a draw after a win.
        if (timerTask != null) timerTask.cancel();
        UUID loserId = getOpponent(winnerId);
        Player winnerPlayer = Bukkit.getPlayer(winnerId);
        Player loserPlayer = Bukkit.getPlayer(loserId);
        // The win and loss are recorded even when either player is offline.
        plugin.getStatsManager().get(winnerId).addWin();
        plugin.getStatsManager().get(loserId).addLoss();
        // Money moves only with a positive wager, an enabled getVaultHook hook and both players
        // online; earnings are credited only when it moves.
        if (wager > 0 && plugin.getVaultHook().isEnabled()) {
            if (loserPlayer != null && winnerPlayer != null) {
                plugin.getVaultHook().transfer(loserPlayer, winnerPlayer, wager);
                plugin.getStatsManager().get(winnerId).addEarnings(wager);
            }
        }
        plugin.getStatsManager().save();
        if (winnerPlayer != null) {
            Msg.title(winnerPlayer, "VICTORY!", wager > 0 ? "+" + plugin.getVaultHook().format(wager) : "");
            // The "win" reward is optional; with none registered the winner gets just the title.
            Reward reward = plugin.getRewardManager().get("win");
            if (reward != null) reward.give(winnerPlayer, plugin);
        }
        if (loserPlayer != null) Msg.title(loserPlayer, "DEFEAT", wager > 0 ? "-" + plugin.getVaultHook().format(wager) : "");
        // The delay lets both players see the result in the arena before their old state is
        // restored.
        new BukkitRunnable() { @Override public void run() { restoreAndCleanup(plugin); } }.runTaskLater(plugin, END_DELAY_TICKS);
    }

    public void endDraw(ArenaMaker plugin) {
        if (state == State.ENDING) return;
        state = State.ENDING;
        if (timerTask != null) timerTask.cancel();
        plugin.getStatsManager().get(player1).addDraw();
        plugin.getStatsManager().get(player2).addDraw();
        plugin.getStatsManager().save();
        Player p1 = Bukkit.getPlayer(player1);
        Player p2 = Bukkit.getPlayer(player2);
        if (p1 != null) Msg.title(p1, "DRAW", "Time ran out!");
        if (p2 != null) Msg.title(p2, "DRAW", "Time ran out!");
        new BukkitRunnable() { @Override public void run() { restoreAndCleanup(plugin); } }.runTaskLater(plugin, END_DELAY_TICKS);
    }

    /**
     * Unlike the end methods it has no ENDING guard, records no stats and restores at once instead
     * of after the delay.
     */
    public void cancel(ArenaMaker plugin) {
        state = State.ENDING;
        if (timerTask != null) timerTask.cancel();
        restoreAndCleanup(plugin);
    }

    private void savePlayerState(Player player) { PlayerState.save(player); }

    /**
     * Restores by UUID for both players, then endMatch frees the players and the arena in
     * DuelManager.
     */
    private void restoreAndCleanup(ArenaMaker plugin) {
        PlayerState.restore(player1);
        PlayerState.restore(player2);
        plugin.getDuelManager().endMatch(id);
    }
}

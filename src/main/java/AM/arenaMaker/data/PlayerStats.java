/*
 * Holds one player's match record in memory and writes it to or reads it from a configuration
 * section under fixed keys. A win raises the current streak and the best streak, a loss resets the
 * streak, and a draw leaves it unchanged. Win rate, kill/death ratio and rating are computed from
 * the counters each time they are asked for.
 */
package AM.arenaMaker.data;

import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;

public class PlayerStats {

    private final UUID uuid;
    private int wins;
    private int losses;
    private int draws;
    private int streak;
    private int bestStreak;
    private double earnings;
    private double wagered;
    private int kills;
    private int deaths;

    public PlayerStats(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUuid() { return uuid; }
    public int getWins() { return wins; }
    /**
     * Best streak follows the current one: at streak 3 and best 3, a win makes both 4; at streak 1
     * and best 5, it makes streak 2 and leaves best at 5.
     */
    public void addWin() { wins++; streak++; if (streak > bestStreak) bestStreak = streak; }
    public int getLosses() { return losses; }
    /**
     * Only losses reset the streak; draws leave it as it was.
     */
    public void addLoss() { losses++; streak = 0; }
    public int getDraws() { return draws; }
    public void addDraw() { draws++; }
    public int getStreak() { return streak; }
    public int getBestStreak() { return bestStreak; }
    public int getTotalMatches() { return wins + losses + draws; }
    /**
     * A percentage from 0 to 100: 3 wins in 4 matches gives 75.0, and with no matches it returns 0
     * instead of dividing by zero.
     */
    public double getWinRate() { int t = getTotalMatches(); return t == 0 ? 0 : (double) wins / t * 100; }
    /**
     * With no deaths the raw kill count is returned, so 4 kills and 0 deaths gives 4.0.
     */
    public double getKdr() { return deaths == 0 ? kills : (double) kills / deaths; }
    public double getEarnings() { return earnings; }
    public void addEarnings(double amt) { earnings += amt; }
    public double getWagered() { return wagered; }
    public void addWagered(double amt) { wagered += amt; }
    public int getKills() { return kills; }
    public void addKill() { kills++; }
    public int getDeaths() { return deaths; }
    public void addDeath() { deaths++; }
    /**
     * With no floor: 10 wins, 4 losses and a streak of 2 give 1000 + 250 - 80 + 10 = 1180, while
     * many losses can push it below 1000 or under zero.
     */
    public int getElo() { return 1000 + (wins * 25) - (losses * 20) + (streak * 5); }

    /**
     * Keys must match those read in load; the best streak is stored as "best-streak".
     */
    public void save(ConfigurationSection section) {
        section.set("wins", wins);
        section.set("losses", losses);
        section.set("draws", draws);
        section.set("streak", streak);
        section.set("best-streak", bestStreak);
        section.set("earnings", earnings);
        section.set("wagered", wagered);
        section.set("kills", kills);
        section.set("deaths", deaths);
    }

    /**
     * Every missing key defaults to 0, so an empty section loads as a fresh record.
     */
    public static PlayerStats load(UUID uuid, ConfigurationSection section) {
        PlayerStats stats = new PlayerStats(uuid);
        stats.wins = section.getInt("wins", 0);
        stats.losses = section.getInt("losses", 0);
        stats.draws = section.getInt("draws", 0);
        stats.streak = section.getInt("streak", 0);
        stats.bestStreak = section.getInt("best-streak", 0);
        stats.earnings = section.getDouble("earnings", 0);
        stats.wagered = section.getDouble("wagered", 0);
        stats.kills = section.getInt("kills", 0);
        stats.deaths = section.getInt("deaths", 0);
        return stats;
    }
}

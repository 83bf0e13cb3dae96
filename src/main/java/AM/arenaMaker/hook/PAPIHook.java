/*
 * Serves placeholders under the arenamaker identifier, answering each request from the player's
 * entry in the stats manager. Counts are turned into strings, ratios are rounded with
 * String.format, and earnings go through the Vault hook's formatter. getAuthor and getVersion come
 * from the plugin description.
 */
package AM.arenaMaker.hook;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.data.PlayerStats;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI expansion answering %arenamaker_<stat>% with the player's duel stats.
 */
public class PAPIHook extends PlaceholderExpansion {

    private final ArenaMaker plugin;

    public PAPIHook(ArenaMaker plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "arenamaker";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Keeps the expansion registered when PlaceholderAPI reloads its expansions.
        return true;
    }

    /**
     * Null for no player or an unknown placeholder, which PlaceholderAPI leaves as typed.
     */
    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null) return null;
        // Uses get, so asking about a player with no stats creates a fresh entry for them.
        PlayerStats stats = plugin.getStatsManager().get(player.getUniqueId());
        // Matching ignores case, so %arenamaker_ELO% behaves like %arenamaker_elo%.
        return switch (params.toLowerCase()) {
            case "wins" -> String.valueOf(stats.getWins());
            case "losses" -> String.valueOf(stats.getLosses());
            case "draws" -> String.valueOf(stats.getDraws());
            case "streak" -> String.valueOf(stats.getStreak());
            case "best_streak" -> String.valueOf(stats.getBestStreak());
            case "elo" -> String.valueOf(stats.getElo());
            case "kills" -> String.valueOf(stats.getKills());
            case "deaths" -> String.valueOf(stats.getDeaths());
            // Example: a kdr of 1.5 shows as 1.50, and a win rate of 66.666 shows as 66.7.
            case "kdr" -> String.format("%.2f", stats.getKdr());
            case "winrate" -> String.format("%.1f", stats.getWinRate());
            case "earnings" -> plugin.getVaultHook().format(stats.getEarnings());
            // Each rank request sorts all known players by Elo again.
            case "rank" -> String.valueOf(plugin.getStatsManager().getRank(player.getUniqueId()));
            default -> null;
        };
    }
}

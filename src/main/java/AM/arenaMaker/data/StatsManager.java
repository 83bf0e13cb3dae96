/*
 * Keeps every player's stats in a UUID-keyed map, filled from stats.yml when constructed, and
 * rewrites the whole file from the map on save. get creates entries on demand, so looking up any
 * player adds them to later saves and rankings. The leaderboard methods and getRank all go through
 * top, which copies the values and sorts them highest first by the given key before cutting the
 * result to the limit.
 */
package AM.arenaMaker.data;

import AM.arenaMaker.ArenaMaker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Holds every known player's stats keyed by UUID and mirrors them to stats.yml.
 */
public class StatsManager {

    private final ArenaMaker plugin;
    /**
     * Only get and load add entries, and nothing removes them.
     */
    private final Map<UUID, PlayerStats> stats;
    private final File file;

    public StatsManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.stats = new HashMap<>();
        this.file = new File(plugin.getDataFolder(), "stats.yml");
        // Read once here. Later changes live only in memory until save is called.
        load();
    }

    /**
     * A player with no stats yet gets fresh ones, kept from then on.
     */
    public PlayerStats get(UUID uuid) {
        // PlayerStats::new receives the UUID. Even a read-only lookup, such as a placeholder
        // request, inserts an entry that save will write out.
        return stats.computeIfAbsent(uuid, PlayerStats::new);
    }

    public List<PlayerStats> getTopByWins(int limit) {
        return top(Comparator.comparingInt(PlayerStats::getWins), limit);
    }

    public List<PlayerStats> getTopByStreak(int limit) {
        return top(Comparator.comparingInt(PlayerStats::getBestStreak), limit);
    }

    public List<PlayerStats> getTopByEarnings(int limit) {
        return top(Comparator.comparingDouble(PlayerStats::getEarnings), limit);
    }

    public List<PlayerStats> getTopByElo(int limit) {
        return top(Comparator.comparingInt(PlayerStats::getElo), limit);
    }

    /**
     * The 1-based place by Elo among all known players; -1 for a player with no stats.
     */
    public int getRank(UUID uuid) {
        // Ranks every entry by Elo. Players with equal Elo still get distinct, consecutive places
        // in the order the map yields them.
        List<PlayerStats> sorted = top(Comparator.comparingInt(PlayerStats::getElo), stats.size());
        for (int i = 0; i < sorted.size(); i++) {
            if (sorted.get(i).getUuid().equals(uuid)) return i + 1;
        }
        return -1;
    }

    private List<PlayerStats> top(Comparator<PlayerStats> order, int limit) {
        List<PlayerStats> sorted = new ArrayList<>(stats.values());
        // reversed puts the highest value first. List.sort is stable, so entries with equal keys
        // keep the map's iteration order.
        sorted.sort(order.reversed());
        // The subList is a view of the fresh copy, so the map is untouched. Example: a limit of 3
        // over 10 players gives the top 3; the same limit over 2 players gives both.
        return sorted.subList(0, Math.min(limit, sorted.size()));
    }

    private void load() {
        if (!file.exists()) return;
        YamlConfiguration data = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = data.getConfigurationSection("stats");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            ConfigurationSection playerSection = section.getConfigurationSection(key);
            if (playerSection == null) continue;
            // Keys are the UUID strings that save writes; UUID.fromString throws on any other key.
            UUID uuid = UUID.fromString(key);
            stats.put(uuid, PlayerStats.load(uuid, playerSection));
        }
    }

    public void save() {
        // A new configuration is built on every save, so the file holds exactly the current map.
        YamlConfiguration data = new YamlConfiguration();
        for (PlayerStats playerStats : stats.values()) {
            playerStats.save(data.createSection("stats." + playerStats.getUuid()));
        }
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save stats: " + e.getMessage());
        }
    }
}

/*
 * Holds arenas in memory keyed by lower-cased id and mirrors them to arenas.yml in the plugin data
 * folder. The constructor loads the file, and create and delete each rewrite the whole file
 * through save. Save rebuilds the YAML from the map, so removed arenas drop out of the file.
 */
package AM.arenaMaker.arena;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.hook.WGHook;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class ArenaManager {

    private final ArenaMaker plugin;
    /**
     * Keys are always lower case, so lookups ignore case: create("Pit") then get("PIT") finds the
     * same arena.
     */
    private final Map<String, Arena> arenas;
    private final File file;
    private FileConfiguration data;

    public ArenaManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.arenas = new HashMap<>();
        this.file = new File(plugin.getDataFolder(), "arenas.yml");
        load();
    }

    public Arena create(String id) {
        // Returns null rather than replacing an arena whose id differs only in case.
        if (arenas.containsKey(id.toLowerCase())) return null;
        Arena arena = new Arena(id.toLowerCase());
        arenas.put(id.toLowerCase(), arena);
        save();
        return arena;
    }

    public Arena get(String id) {
        return arenas.get(id.toLowerCase());
    }

    public boolean exists(String id) {
        return arenas.containsKey(id.toLowerCase());
    }

    public boolean delete(String id) {
        Arena arena = arenas.remove(id.toLowerCase());
        if (arena == null) return false;

        WGHook wg = plugin.getWGHook();
        // The WorldGuard region is removed only when the hook is enabled and the arena has both a
        // region id and a first position, whose world locates the region.
        if (wg.isEnabled() && arena.getRegionId() != null && arena.getPos1() != null) {
            wg.removeRegion(arena.getRegionId(), arena.getPos1().getWorld());
        }

        save();
        return true;
    }

    public Collection<Arena> getAll() {
        // Live view of the map's values, not a copy; removing through it removes arenas without
        // saving.
        return arenas.values();
    }

    public int count() {
        return arenas.size();
    }

    public void load() {
        arenas.clear();
        if (!file.exists()) {
            data = new YamlConfiguration();
            return;
        }

        data = YamlConfiguration.loadConfiguration(file);

        ConfigurationSection section = data.getConfigurationSection("arenas");
        // A file without an arenas section, or entries that are not sections, yield no arenas
        // rather than an error.
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            ConfigurationSection arenaSection = section.getConfigurationSection(key);
            if (arenaSection == null) continue;
            Arena arena = Arena.load(key, arenaSection);
            arenas.put(key.toLowerCase(), arena);
        }
    }

    public void save() {
        data = new YamlConfiguration();

        for (Arena arena : arenas.values()) {
            ConfigurationSection section = data.createSection("arenas." + arena.getId());
            arena.save(section);
        }

        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save arenas: " + e.getMessage());
        }
    }
}

/*
 * Holds kits in a map keyed by lower-cased id, filled from kits.yml on construction or load, and
 * rewrites the file whole on every save. createFromPlayer and delete save at once; edits made
 * through a kit's own setters reach the file only at the next save call. Every lookup lower-cases
 * its argument, so ids match whatever their case.
 */
package AM.arenaMaker.kit;

import AM.arenaMaker.ArenaMaker;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Holds kits keyed by lower-cased id and mirrors them to kits.yml.
 */
public class KitManager {

    private final ArenaMaker plugin;
    private final Map<String, Kit> kits;
    private final File file;
    /**
     * Replaced on every load and save; it mirrors the last file read or written.
     */
    private FileConfiguration data;

    public KitManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.kits = new HashMap<>();
        this.file = new File(plugin.getDataFolder(), "kits.yml");
        load();
    }

    /**
     * Returns null when the id is taken; otherwise the new kit holds the player's inventory.
     */
    public Kit createFromPlayer(String id, Player player) {
        // Because keys are lower-cased, Pit and pit count as the same id.
        if (kits.containsKey(id.toLowerCase())) return null;
        // The kit's id, and so its default name, is lower-case too.
        Kit kit = new Kit(id.toLowerCase());
        kit.loadFromPlayer(player);
        kits.put(id.toLowerCase(), kit);
        save();
        return kit;
    }

    public Kit get(String id) {
        return kits.get(id.toLowerCase());
    }

    public boolean exists(String id) {
        return kits.containsKey(id.toLowerCase());
    }

    public boolean delete(String id) {
        if (kits.remove(id.toLowerCase()) == null) return false;
        save();
        return true;
    }

    public Collection<Kit> getAll() {
        return kits.values();
    }

    public int count() {
        return kits.size();
    }

    public void load() {
        // Cleared first, so a reload drops kits that were removed from the file.
        kits.clear();
        if (!file.exists()) {
            data = new YamlConfiguration();
            return;
        }

        data = YamlConfiguration.loadConfiguration(file);

        ConfigurationSection section = data.getConfigurationSection("kits");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            ConfigurationSection kitSection = section.getConfigurationSection(key);
            if (kitSection == null) continue;
            // Kit.load gets the key as written, so the kit's id keeps the file's case while its
            // map key is lower-cased.
            kits.put(key.toLowerCase(), Kit.load(key, kitSection));
        }
    }

    public void save() {
        // Built fresh each time, so deleted kits disappear from the file.
        data = new YamlConfiguration();

        for (Kit kit : kits.values()) {
            kit.save(data.createSection("kits." + kit.getId()));
        }

        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save kits: " + e.getMessage());
        }
    }
}

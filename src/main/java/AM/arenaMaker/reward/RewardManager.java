/*
 * Keeps reward definitions in memory, keyed by lower-cased id, and mirrors them to rewards.yml in
 * the plugin's data folder. The constructor loads the file, then adds two built-in rewards only
 * when nothing was loaded. Every create or delete rewrites the whole file through save.
 */
package AM.arenaMaker.reward;

import AM.arenaMaker.ArenaMaker;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class RewardManager {
    
    private final ArenaMaker plugin;
    private final Map<String, Reward> rewards;
    private final File file;
    private FileConfiguration data;
    
    public RewardManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.rewards = new HashMap<>();
        this.file = new File(plugin.getDataFolder(), "rewards.yml");
        
        load();
        createDefaults();
    }
    
    public Reward create(String id) {
        // Ids are lower-cased for every lookup, so "Win" and "win" are the same reward; a
        // duplicate returns null and nothing is saved.
        if (rewards.containsKey(id.toLowerCase())) {
            return null;
        }
        
        Reward reward = new Reward(id.toLowerCase());
        rewards.put(id.toLowerCase(), reward);
        save();
        return reward;
    }
    
    public Reward get(String id) {
        return rewards.get(id.toLowerCase());
    }
    
    public boolean exists(String id) {
        return rewards.containsKey(id.toLowerCase());
    }
    
    public boolean delete(String id) {
        if (rewards.remove(id.toLowerCase()) == null) {
            return false;
        }
        save();
        return true;
    }
    
    /**
     * This is the map's live values view: later creates and deletes show through it, and its order
     * is not defined.
     */
    public Collection<Reward> getAll() {
        return rewards.values();
    }
    
    public void load() {
        // Clearing first means a reload drops rewards no longer in the file; a missing file leaves
        // the map empty with a fresh config.
        rewards.clear();
        
        if (!file.exists()) {
            data = new YamlConfiguration();
            return;
        }
        
        data = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection section = data.getConfigurationSection("rewards");
        if (section == null) return;
        
        for (String key : section.getKeys(false)) {
            ConfigurationSection rewardSection = section.getConfigurationSection(key);
            if (rewardSection != null) {
                Reward reward = Reward.load(key, rewardSection);
                // The key passed to Reward.load keeps the file's case, while the map key is
                // lower-cased.
                rewards.put(key.toLowerCase(), reward);
            }
        }
    }
    
    public void save() {
        // The file is rebuilt from the map each time rather than edited in place. A write failure
        // is only logged, and the map still holds the change.
        data = new YamlConfiguration();
        
        for (Reward reward : rewards.values()) {
            ConfigurationSection section = data.createSection("rewards." + reward.getId());
            reward.save(section);
        }
        
        try {
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Failed to save rewards: " + e.getMessage());
        }
    }
    
    private void createDefaults() {
        // This runs whenever the result is empty, so deleting every reward and restarting brings
        // "win" and "streak" back.
        if (rewards.isEmpty()) {
            Reward win = new Reward("win");
            win.setName("Victory Reward");
            win.setMoney(100.0);
            win.setXp(50);
            rewards.put("win", win);
            
            Reward streak = new Reward("streak");
            streak.setName("Win Streak Bonus");
            streak.setMoney(250.0);
            streak.setXp(100);
            rewards.put("streak", streak);
            
            save();
        }
    }
}

/*
 * Holds one arena's setup as plain mutable fields and converts it to and from a YAML configuration
 * section. save writes each field under a fixed key, and load reads the same keys back, using
 * defaults for anything absent. Locations go through saveLocation and loadLocation, which store
 * the world by name and the coordinates as doubles. isComplete and getCenter are worked out from
 * the current corner and spawn fields, so they change as soon as a setter replaces a location. The
 * rules object is saved into and loaded from its own nested section.
 */
package AM.arenaMaker.arena;

import AM.arenaMaker.game.GameMode;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;

/**
 * One arena: its corners, spawns, lobby, mob spawns and settings. Every field round-trips through
 * its section in arenas.yml.
 */
public class Arena {

    /**
     * Fixed at construction. It is also the starting name until setName or load replaces it, and
     * load uses it as the name when the key is absent.
     */
    private final String id;
    private String name;
    /**
     * Defaults for an arena built with the constructor.
     */
    private Preset preset = Preset.CUSTOM;
    private GameMode gameMode = GameMode.DUEL;
    /**
     * New arenas start disabled, and load also reads false when the key is absent.
     */
    private boolean enabled;
    /**
     * Corners may be given in any order: getCenter averages them and save stores them as given, so
     * nothing here assumes pos1 is the lower one.
     */
    private Location pos1;
    private Location pos2;
    private Location spawn1;
    private Location spawn2;
    private Location lobby;
    private String regionId;
    /**
     * This final list is handed out as-is by getMobSpawns, so changes made by callers show up here
     * and in the next save.
     */
    private final List<Location> mobSpawns = new ArrayList<>();
    /**
     * A null shop id means the default shop.
     */
    private String shopId;
    /**
     * load applies the same defaults when these keys are absent.
     */
    private int minPlayers = 2;
    private int maxPlayers = 8;
    /**
     * load replaces this object rather than mutating it, and only when a rules section exists.
     */
    private ArenaRules rules = new ArenaRules();

    public Arena(String id) {
        this.id = id;
        this.name = id;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Preset getPreset() { return preset; }
    public void setPreset(Preset preset) { this.preset = preset; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public Location getPos1() { return pos1; }
    public void setPos1(Location pos1) { this.pos1 = pos1; }
    public Location getPos2() { return pos2; }
    public void setPos2(Location pos2) { this.pos2 = pos2; }
    public Location getSpawn1() { return spawn1; }
    public void setSpawn1(Location spawn1) { this.spawn1 = spawn1; }
    public Location getSpawn2() { return spawn2; }
    public void setSpawn2(Location spawn2) { this.spawn2 = spawn2; }
    public Location getLobby() { return lobby; }
    public void setLobby(Location lobby) { this.lobby = lobby; }
    public String getRegionId() { return regionId; }
    public void setRegionId(String regionId) { this.regionId = regionId; }
    /**
     * Returns the live list, not a copy.
     */
    public List<Location> getMobSpawns() { return mobSpawns; }
    public void addMobSpawn(Location location) { mobSpawns.add(location); }
    public void clearMobSpawns() { mobSpawns.clear(); }
    public String getShopId() { return shopId; }
    public void setShopId(String shopId) { this.shopId = shopId; }
    public int getMinPlayers() { return minPlayers; }
    public void setMinPlayers(int minPlayers) { this.minPlayers = minPlayers; }
    public int getMaxPlayers() { return maxPlayers; }
    public void setMaxPlayers(int maxPlayers) { this.maxPlayers = maxPlayers; }
    public ArenaRules getRules() { return rules; }

    /**
     * Both corners and both spawns; the lobby is optional.
     */
    public boolean isComplete() {
        return pos1 != null && pos2 != null && spawn1 != null && spawn2 != null;
    }

    /**
     * The midpoint of the two corners, or null while either is missing.
     */
    public Location getCenter() {
        // Example: pos1 (0, 64, 0) and pos2 (10, 66, 10) give (5, 65, 5). The world comes from
        // pos1 only, and yaw and pitch stay at zero.
        if (pos1 == null || pos2 == null) return null;
        return new Location(pos1.getWorld(),
                (pos1.getX() + pos2.getX()) / 2,
                (pos1.getY() + pos2.getY()) / 2,
                (pos1.getZ() + pos2.getZ()) / 2);
    }

    /**
     * Writes into the given section. saveLocation skips null locations and locations with no
     * world, so those keys stay absent and load reads them back as null.
     */
    public void save(ConfigurationSection section) {
        section.set("name", name);
        section.set("preset", preset.name());
        section.set("mode", gameMode.name());
        section.set("enabled", enabled);
        saveLocation(section, "pos1", pos1);
        saveLocation(section, "pos2", pos2);
        saveLocation(section, "spawn1", spawn1);
        saveLocation(section, "spawn2", spawn2);
        saveLocation(section, "lobby", lobby);
        section.set("region", regionId);
        // Each mob spawn goes under its list index, e.g. mob-spawns.0 and mob-spawns.1, and load
        // walks these keys to rebuild the list.
        for (int i = 0; i < mobSpawns.size(); i++) {
            saveLocation(section, "mob-spawns." + i, mobSpawns.get(i));
        }
        section.set("shop", shopId);
        section.set("min-players", minPlayers);
        section.set("max-players", maxPlayers);
        // createSection hands the rules a fresh nested section to fill.
        rules.save(section.createSection("rules"));
    }

    /**
     * An unknown preset name falls back to CUSTOM and an unknown mode to DUEL.
     */
    public static Arena load(String id, ConfigurationSection section) {
        // Starts from the constructor defaults, and each read below overrides one field.
        Arena arena = new Arena(id);
        arena.name = section.getString("name", id);
        // fromName can return null here, whether the key is absent or the name unknown, hence the
        // explicit fallback.
        Preset preset = Preset.fromName(section.getString("preset"));
        arena.preset = preset != null ? preset : Preset.CUSTOM;
        // There is no null check here; any fallback is left to GameMode.fromName.
        arena.gameMode = GameMode.fromName(section.getString("mode"));
        arena.enabled = section.getBoolean("enabled", false);
        // If a world is not loaded at this point, the location stays null, so an arena that was
        // complete when saved can load as incomplete.
        arena.pos1 = loadLocation(section.getConfigurationSection("pos1"));
        arena.pos2 = loadLocation(section.getConfigurationSection("pos2"));
        arena.spawn1 = loadLocation(section.getConfigurationSection("spawn1"));
        arena.spawn2 = loadLocation(section.getConfigurationSection("spawn2"));
        arena.lobby = loadLocation(section.getConfigurationSection("lobby"));
        arena.regionId = section.getString("region");
        ConfigurationSection spawns = section.getConfigurationSection("mob-spawns");
        if (spawns != null) {
            // Spawns whose world cannot be found are dropped rather than kept as null, so later
            // list indexes can shift against the saved keys.
            for (String key : spawns.getKeys(false)) {
                Location loc = loadLocation(spawns.getConfigurationSection(key));
                if (loc != null) arena.mobSpawns.add(loc);
            }
        }
        arena.shopId = section.getString("shop");
        arena.minPlayers = section.getInt("min-players", 2);
        arena.maxPlayers = section.getInt("max-players", 8);
        ConfigurationSection rulesSection = section.getConfigurationSection("rules");
        // Without a rules section, the default ArenaRules from the field initializer stays.
        if (rulesSection != null) arena.rules = ArenaRules.load(rulesSection);
        return arena;
    }

    private static void saveLocation(ConfigurationSection section, String path, Location loc) {
        // A location without a world cannot be stored by world name, so it is skipped like a null
        // one.
        if (loc == null || loc.getWorld() == null) return;
        ConfigurationSection s = section.createSection(path);
        s.set("world", loc.getWorld().getName());
        s.set("x", loc.getX());
        s.set("y", loc.getY());
        s.set("z", loc.getZ());
        // Yaw and pitch are floats. They are widened to double for storage and cast back in
        // loadLocation.
        s.set("yaw", (double) loc.getYaw());
        s.set("pitch", (double) loc.getPitch());
    }

    /**
     * Returns null for a missing section or a world that is not loaded.
     */
    private static Location loadLocation(ConfigurationSection s) {
        if (s == null) return null;
        World world = Bukkit.getWorld(s.getString("world", ""));
        if (world == null) return null;
        // Missing coordinate keys read as 0.0.
        return new Location(world, s.getDouble("x"), s.getDouble("y"), s.getDouble("z"),
                (float) s.getDouble("yaw"), (float) s.getDouble("pitch"));
    }
}

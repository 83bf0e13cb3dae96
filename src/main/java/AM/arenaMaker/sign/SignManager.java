/*
 * Keeps the arena signs in memory, keyed by their world:x:y:z block string, saves them to
 * signs.yml, and handles sign placement, right clicks and block breaks. The constructor loads the
 * file, registers this listener and starts a repeating refresh that redraws each sign whose arena
 * still exists, using the plugin's arena, duel and queue managers. Creating or removing a sign
 * rewrites the whole file. Placing a sign with [arena] on its first line passes permission and
 * arena checks before the sign is created on the next tick. Clicks send JOIN and QUEUE signs to
 * the queue and INFO and STATS signs to commands.
 */
package AM.arenaMaker.sign;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.util.Msg;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class SignManager implements Listener {
    private final ArenaMaker plugin;
    /**
     * Keyed by ArenaSign.getKey, so a block holds at most one sign; get and remove rebuild the
     * same string and must keep that format.
     */
    private final Map<String, ArenaSign> signs;
    private final File file;
    /**
     * Replaced on every load and save; the signs map, not this object, holds the current state.
     */
    private FileConfiguration data;

    public SignManager(ArenaMaker plugin) {
        this.plugin = plugin;
        this.signs = new HashMap<>();
        this.file = new File(plugin.getDataFolder(), "signs.yml");
        load();
        plugin.getServer().getPluginManager().registerEvents(this, plugin);

        // Update signs every 5 seconds
        new BukkitRunnable() {
            @Override
            public void run() {
                // Runs on the server thread, and its first run waits the same 100 ticks, so signs
                // loaded at startup keep their stored text until then.
                updateAllSigns();
            }
        }.runTaskTimer(plugin, 100L, 100L);
    }

    // Create a sign
    public ArenaSign create(Location location, String arenaId, ArenaSign.Type type) {
        ArenaSign sign = new ArenaSign(location, arenaId, type);
        // Any sign already at this block is replaced, and the file is rewritten at once.
        signs.put(sign.getKey(), sign);
        save();

        // Update immediately
        Arena arena = plugin.getArenaManager().get(arenaId);
        // With an unknown arena id the sign is still stored but keeps its current text, and
        // refreshes also skip it while the arena cannot be found.
        if (arena != null) {
            sign.update(arena, plugin.getDuelManager().isArenaBusy(arenaId), plugin.getQueueManager().getQueueSize(arenaId));
        }

        return sign;
    }

    // Get a sign by location
    public ArenaSign get(Location location) {
        // Same format as ArenaSign.getKey, e.g. world:10:64:-5, so a click anywhere on the block
        // finds the sign.
        String key = location.getWorld().getName() + ":" +
                location.getBlockX() + ":" +
                location.getBlockY() + ":" +
                location.getBlockZ();
        return signs.get(key);
    }

    // Remove a sign
    public boolean remove(Location location) {
        String key = location.getWorld().getName() + ":" +
                location.getBlockX() + ":" +
                location.getBlockY() + ":" +
                location.getBlockZ();

        // Returns false without rewriting the file when no sign is registered at that block.
        if (signs.remove(key) == null) return false;
        save();
        return true;
    }

    // Update all signs
    public void updateAllSigns() {
        // Remove invalid signs
        signs.values().removeIf(sign -> !sign.isValid());

        // Update remaining signs
        for (ArenaSign sign : signs.values()) {
            // Signs dropped by removeIf above leave the map through its values view. The file
            // keeps them until the next save, and load filters them again because it checks
            // isValid.
            Arena arena = plugin.getArenaManager().get(sign.getArenaId());
            if (arena != null) {
                sign.update(arena, plugin.getDuelManager().isArenaBusy(sign.getArenaId()),
                        plugin.getQueueManager().getQueueSize(sign.getArenaId()));
            }
        }
    }

    @EventHandler
    public void onSignChange(SignChangeEvent event) {
        String firstLine = event.getLine(0);
        if (firstLine == null) return;

        // The match ignores case but must be exact, so "[Arena]" works while " [arena]" with a
        // leading space does not.
        if (!firstLine.equalsIgnoreCase("[arena]")) return;

        Player player = event.getPlayer();
        if (!player.hasPermission("arena.admin")) {
            Msg.error(player, "No permission to create arena signs.");
            return;
        }

        String arenaId = event.getLine(1);
        if (arenaId == null || arenaId.isEmpty()) {
            Msg.error(player, "Specify arena name on line 2.");
            return;
        }

        Arena arena = plugin.getArenaManager().get(arenaId);
        if (arena == null) {
            Msg.error(player, "Arena not found: " + arenaId);
            return;
        }

        // Determine type from line 3
        String typeStr = event.getLine(2);
        ArenaSign.Type type = ArenaSign.Type.JOIN;
        if (typeStr != null && !typeStr.isEmpty()) {
            try {
                type = ArenaSign.Type.valueOf(typeStr.toUpperCase());
            } catch (IllegalArgumentException e) {
                // Default to JOIN
            }
        }

        // Create the sign
        event.setCancelled(true);
        // A final copy is needed for the anonymous class, because type is reassigned above and so
        // cannot be captured.
        final ArenaSign.Type finalType = type;
        // Because the event is cancelled, the typed lines are never applied; this task registers
        // the sign on the next tick, and its update writes the type's own lines.
        new BukkitRunnable() {
            @Override
            public void run() {
                create(event.getBlock().getLocation(), arenaId, finalType);
                Msg.success(player, "Created " + finalType.name().toLowerCase() + " sign for " + arena.getName());
            }
        }.runTask(plugin);
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Block block = event.getClickedBlock();
        // Only signs registered in the map react here; other signs keep their normal behaviour.
        if (block == null || !(block.getState() instanceof Sign)) return;

        ArenaSign sign = get(block.getLocation());
        if (sign == null) return;

        // Cancelled before any further check, so a registered sign never gets its default
        // right-click handling, even when the click is then refused.
        event.setCancelled(true);

        Player player = event.getPlayer();
        Arena arena = plugin.getArenaManager().get(sign.getArenaId());
        if (arena == null) {
            Msg.error(player, "Arena no longer exists.");
            return;
        }

        // JOIN and QUEUE share one path, and both refuse players already in a match and arenas
        // that are busy.
        switch (sign.getType()) {
            case JOIN:
            case QUEUE:
                // Check if player is already in a duel
                if (plugin.getDuelManager().isInMatch(player.getUniqueId())) {
                    Msg.error(player, "You're already in a match.");
                    return;
                }

                // Check if arena is busy
                if (plugin.getDuelManager().isArenaBusy(arena.getId())) {
                    Msg.error(player, "Arena is currently in use.");
                    return;
                }

                // Join the queue
                plugin.getQueueManager().addToQueue(player, arena);
                break;

            case INFO:
                // The command runs as the clicking player, so that command's own permission checks
                // apply.
                player.performCommand("arena info " + arena.getId());
                break;

            case STATS:
                player.performCommand("duel stats");
                break;
        }
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event) {
        ArenaSign sign = get(event.getBlock().getLocation());
        if (sign == null) return;

        Player player = event.getPlayer();
        // For non-admins the break is cancelled, so both the block and its map entry remain.
        if (!player.hasPermission("arena.admin")) {
            event.setCancelled(true);
            Msg.error(player, "No permission to break arena signs.");
            return;
        }

        // Admins break the block normally, and its entry is removed and the file rewritten.
        remove(event.getBlock().getLocation());
        Msg.send(player, "Arena sign removed.");
    }

    public void load() {
        // Cleared first so a reload replaces the map instead of merging into it.
        signs.clear();
        if (!file.exists()) {
            // With no file, data starts as an empty config, and nothing is written to disk until
            // save.
            data = new YamlConfiguration();
            return;
        }
        data = YamlConfiguration.loadConfiguration(file);

        ConfigurationSection section = data.getConfigurationSection("signs");
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            ConfigurationSection signSection = section.getConfigurationSection(key);
            if (signSection != null) {
                ArenaSign sign = ArenaSign.load(signSection);
                // Entries whose world is not loaded or whose block is no longer a sign are
                // skipped, so they drop out of the file at the next save.
                if (sign != null && sign.isValid()) {
                    signs.put(sign.getKey(), sign);
                }
            }
        }
    }

    public void save() {
        // A fresh config is built on each save, with entries numbered sign_0, sign_1 and so on in
        // map order; load ignores these keys and rebuilds the keys from coordinates.
        data = new YamlConfiguration();
        int i = 0;
        for (ArenaSign sign : signs.values()) {
            ConfigurationSection section = data.createSection("signs.sign_" + i++);
            sign.save(section);
        }
        try {
            data.save(file);
        } catch (IOException e) {
            // A failed write is only logged, and the in-memory map keeps the change.
            plugin.getLogger().severe("Failed to save signs: " + e.getMessage());
        }
    }
}

/*
 * Runs a chat-and-click wizard that walks a player through creating an arena. enter stores a fresh
 * session keyed by the player's UUID. onChat cancels that player's chat and passes the trimmed,
 * lowercased text to handleInput on the server thread, which takes the arena name at step 0 and
 * the preset at step 1. onInteract then takes block clicks for steps 2 to 5, which set two corners
 * and two spawns, and after the last one completeArena builds, stores and saves the arena and
 * drops the session. exit and onQuit drop the session and stop the visualizer.
 */
package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.arena.Preset;
import AM.arenaMaker.util.Msg;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Event listener holding one wizard session per player; a player is in maker mode exactly while a
 * session exists under their UUID.
 */
public class MakerMode implements Listener {

    private final ArenaMaker plugin;
    /**
     * Presence of a key is what isInMode tests; the value holds how far that player has got and
     * what they have entered so far.
     */
    private final Map<UUID, MakerSession> sessions;

    public MakerMode(ArenaMaker plugin) {
        this.plugin = plugin;
        // Chat reads the sessions off the main thread, so the map is a concurrent one.
        this.sessions = new ConcurrentHashMap<>();
        // Each instance registers itself with the plugin manager, so every constructed instance
        // receives the chat, interact and quit events.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    public boolean isInMode(Player player) {
        return sessions.containsKey(player.getUniqueId());
    }

    /**
     * put replaces any session the player already had, so calling enter again restarts the wizard
     * at step 0 with nothing kept.
     */
    public void enter(Player player) {
        MakerSession session = new MakerSession();
        sessions.put(player.getUniqueId(), session);

        Msg.title(player, "Arena Maker", "Wizard mode active");
        Msg.raw(player, "");
        Msg.info(player, "Arena Maker Wizard");
        Msg.send(player, "Type the arena name in chat:");
        Msg.raw(player, "");
    }

    /**
     * Removing a UUID that has no session does nothing, so for a player not in the mode this still
     * stops the visualizer and sends the message.
     */
    public void exit(Player player) {
        sessions.remove(player.getUniqueId());
        plugin.getVisualizer().stop(player);
        Msg.send(player, "Exited maker mode.");
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        MakerSession session = sessions.get(player.getUniqueId());
        // Players without a session chat normally; only wizard users have their messages
        // swallowed.
        if (session == null) return;

        // Cancelled so the typed answer is not broadcast as a chat message.
        event.setCancelled(true);
        // Both the name check and the preset lookup see this form, so typing "Arena1" stores the
        // arena id "arena1".
        String msg = event.getMessage().toLowerCase().trim();

        // Chat arrives off the main thread; handle the input on the server thread
        plugin.getServer().getScheduler().runTask(plugin, () -> handleInput(player, session, msg));
    }

    /**
     * Only steps 0 and 1 react to text; at step 2 and later the chat was already cancelled, so the
     * message disappears with no reply.
     */
    private void handleInput(Player player, MakerSession session, String input) {
        switch (session.step) {
            case 0 -> {
                // A taken name leaves step at 0, so the player's next chat line is tried as the
                // name again.
                if (plugin.getArenaManager().exists(input)) {
                    Msg.error(player, "Arena exists. Try another name:");
                    return;
                }
                session.arenaId = input;
                session.step = 1;
                Msg.success(player, "Name set: " + Msg.accent(input));
                showPresets(player);
            }
            case 1 -> {
                // An unknown name yields null and step stays 1, so the player can keep retrying.
                Preset preset = Preset.fromName(input);
                if (preset == null) {
                    Msg.error(player, "Invalid preset. Try again:");
                    return;
                }
                session.preset = preset;
                session.step = 2;
                Msg.success(player, "Preset: " + Msg.accent(preset.getDisplay()));
                Msg.send(player, "");
                Msg.send(player, "Left-click to set " + Msg.accent("Position 1"));
            }
        }
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        MakerSession session = sessions.get(player.getUniqueId());
        // During the chat steps clicks are left alone and the event is not cancelled, so normal
        // block interaction still happens.
        if (session == null || session.step < 2) return;

        Action action = event.getAction();
        // Clicks in the air and physical triggers are ignored; with these two actions the clicked
        // block is present.
        if (action != Action.LEFT_CLICK_BLOCK && action != Action.RIGHT_CLICK_BLOCK) return;

        // Cancelled so marking a point neither breaks nor uses the block.
        event.setCancelled(true);
        Location loc = event.getClickedBlock().getLocation();

        // Each step accepts only one click type; a click of the other type is still cancelled but
        // changes nothing, e.g. a right-click at step 2 is swallowed.
        switch (session.step) {
            case 2 -> {
                if (action == Action.LEFT_CLICK_BLOCK) {
                    session.pos1 = loc;
                    session.step = 3;
                    Msg.success(player, "Position 1 set.");
                    Msg.send(player, "Right-click to set " + Msg.accent("Position 2"));
                    plugin.getVisualizer().showCorner(player, loc);
                }
            }
            case 3 -> {
                if (action == Action.RIGHT_CLICK_BLOCK) {
                    session.pos2 = loc;
                    session.step = 4;
                    Msg.success(player, "Position 2 set.");
                    Msg.send(player, "Left-click to set " + Msg.accent("Spawn 1"));
                    plugin.getVisualizer().showBounds(player, session.pos1, session.pos2);
                }
            }
            case 4 -> {
                if (action == Action.LEFT_CLICK_BLOCK) {
                    // The spawn is where the player stands, with their facing, not the clicked
                    // block, so they must walk to the spot before clicking.
                    session.spawn1 = player.getLocation();
                    session.step = 5;
                    Msg.success(player, "Spawn 1 set.");
                    Msg.send(player, "Right-click to set " + Msg.accent("Spawn 2"));
                    plugin.getVisualizer().showBoundsWithSpawn(player, session.pos1, session.pos2, session.spawn1);
                }
            }
            case 5 -> {
                if (action == Action.RIGHT_CLICK_BLOCK) {
                    session.spawn2 = player.getLocation();
                    // Step 6 has no case here, so further clicks from this session before it is
                    // removed do nothing.
                    session.step = 6;
                    Msg.success(player, "Spawn 2 set.");
                    plugin.getVisualizer().stop(player);
                    completeArena(player, session);
                }
            }
        }
    }

    /**
     * CUSTOM is listed with no size; every other preset shows its X and Z, so a preset sized 32 by
     * 48 appears as "32x48".
     */
    private void showPresets(Player player) {
        Msg.send(player, "Choose a preset:");
        for (Preset p : Preset.values()) {
            if (p == Preset.CUSTOM) {
                Msg.raw(player, Msg.SECONDARY + " " + p.name().toLowerCase() + Msg.HIGHLIGHT + " - Your own size");
            } else {
                Msg.raw(player, Msg.SECONDARY + " " + p.name().toLowerCase() + Msg.HIGHLIGHT + " - " + p.getSizeX() + "x" + p.getSizeZ());
            }
        }
    }

    private void completeArena(Player player, MakerSession session) {
        // On a null result the session is dropped, so the player has to enter the mode again and
        // redo every step.
        Arena arena = plugin.getArenaManager().create(session.arenaId);
        if (arena == null) {
            Msg.error(player, "Failed to create arena.");
            sessions.remove(player.getUniqueId());
            return;
        }

        arena.setPreset(session.preset);
        arena.setPos1(session.pos1);
        arena.setPos2(session.pos2);
        arena.setSpawn1(session.spawn1);
        arena.setSpawn2(session.spawn2);
        // The lobby is taken from wherever the player stands when the last spawn is set.
        arena.setLobby(player.getLocation());

        // A region is only made when the getWGHook hook is enabled; it spans the two corner blocks
        // and its id is stored on the arena.
        if (plugin.getWGHook().isEnabled()) {
            String regionId = plugin.getWGHook().createRegion(arena.getId(), session.pos1, session.pos2);
            arena.setRegionId(regionId);
        }

        arena.setEnabled(true);
        // Saved only after every field is set and the arena is enabled.
        plugin.getArenaManager().save();

        // Removing the session takes the player out of the mode, so later chat and clicks behave
        // normally again.
        sessions.remove(player.getUniqueId());

        Msg.raw(player, "");
        Msg.title(player, "Arena Created!", arena.getId());
        Msg.success(player, "Arena " + Msg.accent(arena.getId()) + " is ready!");
        Msg.raw(player, "");
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        sessions.remove(event.getPlayer().getUniqueId());
        plugin.getVisualizer().stop(event.getPlayer());
    }

    /**
     * Wizard progress for one player; step runs 0 name, 1 preset, 2 corner 1, 3 corner 2, 4 spawn
     * 1, 5 spawn 2, 6 done, and fields are filled in that order.
     */
    private static class MakerSession {
        int step = 0;
        String arenaId;
        Preset preset;
        Location pos1, pos2;
        Location spawn1, spawn2;
    }
}

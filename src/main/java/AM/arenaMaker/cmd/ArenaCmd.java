/*
 * Handles the /arena command for players: onCommand lower-cases the first argument and hands it to
 * a handler. Most handlers check the argument count, look up the arena through the plugin's arena
 * manager, change it, call save() at once and report back through Msg. Some handlers also drive
 * the plugin's visualizer to outline bounds, corners or spawns for the calling player. WorldEdit
 * and WorldGuard work goes through hook objects whose isEnabled() is checked first. onTabComplete
 * suggests subcommands, arena ids, preset names or game mode names, depending on how many
 * arguments have been typed.
 */
package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.arena.Preset;
import AM.arenaMaker.game.GameMode;
import AM.arenaMaker.hook.WEHook;
import AM.arenaMaker.hook.WGHook;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Registered as both executor and tab completer, so the subcommand names must be kept in step
 * between onCommand's switch and the lists in onTabComplete.
 */
public class ArenaCmd implements CommandExecutor, TabCompleter {
    
    /**
     * Plugin instance that supplies every manager, hook and GUI this class uses; it is read on
     * each call rather than cached per manager.
     */
    private final ArenaMaker plugin;
    
    public ArenaCmd(ArenaMaker plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and command blocks are turned away here, so every handler below can take a
        // Player. The pattern variable binds the cast in the same step.
        if (!(sender instanceof Player player)) {
            Msg.error(sender, "Only players can use this.");
            // Returning true means Bukkit does not print the usage text from plugin.yml on top of
            // the error.
            return true;
        }
        
        if (args.length == 0) {
            showHelp(player);
            return true;
        }
        
        // Only the subcommand is lower-cased, so "CREATE" works. Arena and shop ids in later
        // arguments are passed on exactly as typed.
        String sub = args[0].toLowerCase();
        
        switch (sub) {
            case "create" -> handleCreate(player, args);
            case "delete" -> handleDelete(player, args);
            case "setpos" -> handleSetPos(player, args);
            case "setspawn" -> handleSetSpawn(player, args);
            case "setlobby" -> handleSetLobby(player, args);
            case "info" -> handleInfo(player, args);
            case "list" -> handleList(player);
            case "wand" -> handleWand(player);
            case "select" -> handleSelect(player, args);
            case "enable" -> handleEnable(player, args);
            case "disable" -> handleDisable(player, args);
            case "protect" -> handleProtect(player, args);
            case "tp" -> handleTeleport(player, args);
            case "maker" -> handleMaker(player);
            case "presets" -> handlePresets(player);
            case "setmode" -> handleSetMode(player, args);
            case "addmobspawn" -> handleAddMobSpawn(player, args);
            case "clearmobspawns" -> handleClearMobSpawns(player, args);
            case "shop" -> handleShop(player, args);
            // Three aliases open the same admin panel.
            case "gui", "admin", "menu" -> plugin.getAdminGUI().openMain(player);
            // Stops the visualizer for this player only; other players' visuals are not touched.
            case "hide" -> {
                plugin.getVisualizer().stop(player);
                Msg.send(player, "Visualization hidden.");
            }
            // Unknown subcommands fall back to the help list rather than an error.
            default -> showHelp(player);
        }
        
        // Every path ends here, so the method never reports failure to Bukkit; handlers send their
        // own usage errors instead.
        return true;
    }
    
    /**
     * Prints a fixed help block framed by blank lines, using Msg's colour constants: SECONDARY for
     * the command and HIGHLIGHT for its description.
     */
    private void showHelp(Player player) {
        Msg.raw(player, "");
        Msg.info(player, "Arena Maker Commands");
        Msg.raw(player, Msg.SECONDARY + " /arena gui " + Msg.HIGHLIGHT + "- Open admin panel");
        Msg.raw(player, Msg.SECONDARY + " /arena create <id> " + Msg.HIGHLIGHT + "- Create arena");
        Msg.raw(player, Msg.SECONDARY + " /arena delete <id> " + Msg.HIGHLIGHT + "- Delete arena");
        Msg.raw(player, Msg.SECONDARY + " /arena setpos <id> <1|2> " + Msg.HIGHLIGHT + "- Set corners");
        Msg.raw(player, Msg.SECONDARY + " /arena setspawn <id> <1|2> " + Msg.HIGHLIGHT + "- Set spawns");
        Msg.raw(player, Msg.SECONDARY + " /arena setlobby <id> " + Msg.HIGHLIGHT + "- Set lobby");
        Msg.raw(player, Msg.SECONDARY + " /arena select <id> " + Msg.HIGHLIGHT + "- Use WE selection");
        Msg.raw(player, Msg.SECONDARY + " /arena protect <id> " + Msg.HIGHLIGHT + "- Create WG region");
        Msg.raw(player, Msg.SECONDARY + " /arena enable/disable <id> " + Msg.HIGHLIGHT + "- Toggle arena");
        Msg.raw(player, Msg.SECONDARY + " /arena info <id> " + Msg.HIGHLIGHT + "- Arena details");
        Msg.raw(player, Msg.SECONDARY + " /arena list " + Msg.HIGHLIGHT + "- List arenas");
        Msg.raw(player, Msg.SECONDARY + " /arena tp <id> " + Msg.HIGHLIGHT + "- Teleport to arena");
        Msg.raw(player, Msg.SECONDARY + " /arena maker " + Msg.HIGHLIGHT + "- Start wizard mode");
        Msg.raw(player, Msg.SECONDARY + " /arena presets " + Msg.HIGHLIGHT + "- View presets");
        Msg.raw(player, Msg.SECONDARY + " /arena setmode <id> <mode> " + Msg.HIGHLIGHT + "- Set game mode");
        Msg.raw(player, Msg.SECONDARY + " /arena addmobspawn <id> " + Msg.HIGHLIGHT + "- Add mob spawn");
        Msg.raw(player, Msg.SECONDARY + " /arena shop create <name> " + Msg.HIGHLIGHT + "- Create shop");
        Msg.raw(player, Msg.SECONDARY + " /arena hide " + Msg.HIGHLIGHT + "- Hide visualizer");
        Msg.raw(player, "");
    }
    
    /**
     * Creates an arena with the id in args[1] and an optional preset in args[2]. A preset name
     * that Preset.fromName does not recognise is skipped without any message, and the arena keeps
     * whatever preset create gave it.
     */
    private void handleCreate(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena create <id> [preset]");
            return;
        }
        
        String id = args[1];
        
        // The existence check comes before create so that a duplicate id gives a clear message
        // instead of relying on create's null result.
        if (plugin.getArenaManager().exists(id)) {
            Msg.error(player, "Arena '" + id + "' already exists.");
            return;
        }
        
        Arena arena = plugin.getArenaManager().create(id);
        if (arena == null) {
            Msg.error(player, "Failed to create arena.");
            return;
        }
        
        if (args.length >= 3) {
            Preset preset = Preset.fromName(args[2]);
            if (preset != null) {
                arena.setPreset(preset);
                // save() is only called here when a preset was applied.
                plugin.getArenaManager().save();
            }
        }
        
        Msg.success(player, "Created arena " + Msg.accent(id) + ".");
        Msg.send(player, "Use " + Msg.accent("/arena setpos") + " or " + Msg.accent("/arena select") + " to set bounds.");
    }
    
    /**
     * Deletes by id after an existence check, so a missing id gives "not found" rather than
     * reaching delete.
     */
    private void handleDelete(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena delete <id>");
            return;
        }
        
        String id = args[1];
        
        if (!plugin.getArenaManager().exists(id)) {
            Msg.error(player, "Arena '" + id + "' not found.");
            return;
        }
        
        plugin.getArenaManager().delete(id);
        Msg.success(player, "Deleted arena " + Msg.accent(id) + ".");
    }
    
    /**
     * Sets corner 1 or 2 of the arena's bounds to the block the player stands in.
     */
    private void handleSetPos(Player player, String[] args) {
        if (args.length < 3) {
            Msg.error(player, "Usage: /arena setpos <id> <1|2>");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }
        
        // Only the exact string "1" picks corner 1. Any other value, such as "3" or "one", sets
        // corner 2.
        int pos = args[2].equals("1") ? 1 : 2;
        // Snaps to the block's corner: standing at 10.7, 64.0, -3.2 stores 10, 64, -4, because
        // block coordinates floor.
        Location loc = player.getLocation().getBlock().getLocation();
        
        if (pos == 1) {
            arena.setPos1(loc);
        } else {
            arena.setPos2(loc);
        }
        
        plugin.getArenaManager().save();
        Msg.success(player, "Set position " + pos + " for " + Msg.accent(arena.getId()) + ".");
        
        // With both corners known the whole box is outlined. Otherwise only the corner just set is
        // marked.
        if (arena.getPos1() != null && arena.getPos2() != null) {
            plugin.getVisualizer().showBounds(player, arena.getPos1(), arena.getPos2());
        } else if (loc != null) {
            plugin.getVisualizer().showCorner(player, loc);
        }
    }
    
    /**
     * Sets team spawn 1 or 2 to the player's exact location. A Location keeps yaw and pitch, so
     * the facing direction is stored too. The same "1" versus anything-else rule as setpos
     * applies.
     */
    private void handleSetSpawn(Player player, String[] args) {
        if (args.length < 3) {
            Msg.error(player, "Usage: /arena setspawn <id> <1|2>");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }
        
        int spawn = args[2].equals("1") ? 1 : 2;
        Location loc = player.getLocation();
        
        if (spawn == 1) {
            arena.setSpawn1(loc);
        } else {
            arena.setSpawn2(loc);
        }
        
        plugin.getArenaManager().save();
        Msg.success(player, "Set spawn " + spawn + " for " + Msg.accent(arena.getId()) + ".");
        
        // Spawns are only drawn when the bounds exist, since the visualizer call needs both
        // corners. Either spawn may still be null here.
        if (arena.getPos1() != null && arena.getPos2() != null) {
            plugin.getVisualizer().showBoundsWithSpawns(player, arena.getPos1(), arena.getPos2(), arena.getSpawn1(), arena.getSpawn2());
        }
    }
    
    /**
     * Stores the player's exact location as the lobby; the arena's bounds are not checked.
     */
    private void handleSetLobby(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena setlobby <id>");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }
        
        arena.setLobby(player.getLocation());
        plugin.getArenaManager().save();
        Msg.success(player, "Set lobby for " + Msg.accent(arena.getId()) + ".");
    }
    
    /**
     * Prints each setup field, with "Not set" or "None" in the error colour for null values, then
     * outlines the arena if both corners exist.
     */
    private void handleInfo(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena info <id>");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }
        
        Msg.raw(player, "");
        Msg.info(player, "Arena: " + Msg.accent(arena.getId()));
        // Calls getDisplay() on the preset with no null check, so this path expects every arena to
        // carry a preset.
        Msg.raw(player, Msg.SECONDARY + " Preset: " + Msg.HIGHLIGHT + arena.getPreset().getDisplay());
        Msg.raw(player, Msg.SECONDARY + " Status: " + (arena.isEnabled() ? Msg.SUCCESS + "Enabled" : Msg.ERROR + "Disabled"));
        // isComplete() decides the Yes/No shown here and also gates handleEnable.
        Msg.raw(player, Msg.SECONDARY + " Complete: " + (arena.isComplete() ? Msg.SUCCESS + "Yes" : Msg.ERROR + "No"));
        Msg.raw(player, Msg.SECONDARY + " Pos1: " + (arena.getPos1() != null ? Msg.HIGHLIGHT + formatLoc(arena.getPos1()) : Msg.ERROR + "Not set"));
        Msg.raw(player, Msg.SECONDARY + " Pos2: " + (arena.getPos2() != null ? Msg.HIGHLIGHT + formatLoc(arena.getPos2()) : Msg.ERROR + "Not set"));
        Msg.raw(player, Msg.SECONDARY + " Spawn1: " + (arena.getSpawn1() != null ? Msg.HIGHLIGHT + formatLoc(arena.getSpawn1()) : Msg.ERROR + "Not set"));
        Msg.raw(player, Msg.SECONDARY + " Spawn2: " + (arena.getSpawn2() != null ? Msg.HIGHLIGHT + formatLoc(arena.getSpawn2()) : Msg.ERROR + "Not set"));
        Msg.raw(player, Msg.SECONDARY + " Region: " + (arena.getRegionId() != null ? Msg.HIGHLIGHT + arena.getRegionId() : Msg.ERROR + "None"));
        Msg.raw(player, "");
        
        if (arena.getPos1() != null && arena.getPos2() != null) {
            plugin.getVisualizer().showBoundsWithSpawns(player, arena.getPos1(), arena.getPos2(), arena.getSpawn1(), arena.getSpawn2());
        }
    }
    
    /**
     * Lists all arenas with a coloured dot: success colour for enabled, error colour for disabled.
     * The preset display name follows in brackets.
     */
    private void handleList(Player player) {
        Collection<Arena> arenas = plugin.getArenaManager().getAll();
        
        if (arenas.isEmpty()) {
            Msg.send(player, "No arenas created yet.");
            return;
        }
        
        Msg.raw(player, "");
        Msg.info(player, "Arenas (" + arenas.size() + ")");
        
        for (Arena arena : arenas) {
            String status = arena.isEnabled() ? Msg.SUCCESS + "●" : Msg.ERROR + "●";
            Msg.raw(player, " " + status + Msg.SECONDARY + " " + arena.getId() + " " + Msg.HIGHLIGHT + "(" + arena.getPreset().getDisplay() + ")");
        }
        
        Msg.raw(player, "");
    }
    
    /**
     * Gives the WorldEdit selection wand when the WorldEdit hook is active.
     */
    private void handleWand(Player player) {
        WEHook we = plugin.getWEHook();
        if (!we.isEnabled()) {
            Msg.error(player, "WorldEdit not available.");
            return;
        }
        
        // performCommand takes the command without its leading slash, so "/wand" runs WorldEdit's
        // "//wand".
        player.performCommand("/wand");
        Msg.send(player, "Use the wand to select arena corners.");
    }
    
    /**
     * Copies the player's WorldEdit selection into the arena's two corners.
     */
    private void handleSelect(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena select <id>");
            return;
        }
        
        WEHook we = plugin.getWEHook();
        if (!we.isEnabled()) {
            Msg.error(player, "WorldEdit not available.");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }
        
        // A null result means there is no usable selection. Otherwise index 0 and index 1 are
        // taken as the two corners.
        Location[] sel = we.getSelection(player);
        if (sel == null) {
            Msg.error(player, "No WorldEdit selection. Use //wand first.");
            return;
        }
        
        arena.setPos1(sel[0]);
        arena.setPos2(sel[1]);
        plugin.getArenaManager().save();
        
        Msg.success(player, "Applied selection to " + Msg.accent(arena.getId()) + ".");
        plugin.getVisualizer().showBounds(player, sel[0], sel[1]);
    }
    
    /**
     * Creates a WorldGuard region over the arena's corners and stores the id that createRegion
     * returns. Both corners must be set first, and a null id from the hook is reported as a
     * failure.
     */
    private void handleProtect(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena protect <id>");
            return;
        }
        
        WGHook wg = plugin.getWGHook();
        if (!wg.isEnabled()) {
            Msg.error(player, "WorldGuard not available.");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }
        
        if (arena.getPos1() == null || arena.getPos2() == null) {
            Msg.error(player, "Set positions first.");
            return;
        }
        
        // The region is named from the arena id, but the id actually saved is the one returned,
        // which is what info later shows.
        String regionId = wg.createRegion(arena.getId(), arena.getPos1(), arena.getPos2());
        if (regionId == null) {
            Msg.error(player, "Failed to create region.");
            return;
        }
        
        arena.setRegionId(regionId);
        plugin.getArenaManager().save();
        
        Msg.success(player, "Created region " + Msg.accent(regionId) + ".");
    }
    
    /**
     * Enabling is refused until isComplete() is true. The flag is saved only after that check
     * passes.
     */
    private void handleEnable(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena enable <id>");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }
        
        if (!arena.isComplete()) {
            Msg.error(player, "Arena setup incomplete.");
            return;
        }
        
        arena.setEnabled(true);
        plugin.getArenaManager().save();
        Msg.success(player, "Enabled arena " + Msg.accent(arena.getId()) + ".");
    }
    
    /**
     * Disabling has no completeness check and succeeds even if the arena is already disabled.
     */
    private void handleDisable(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena disable <id>");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }
        
        arena.setEnabled(false);
        plugin.getArenaManager().save();
        Msg.send(player, "Disabled arena " + Msg.accent(arena.getId()) + ".");
    }
    
    /**
     * Teleports to spawn 1 when it is set, otherwise to the arena centre. It fails only when both
     * are null.
     */
    private void handleTeleport(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena tp <id>");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }
        
        Location dest = arena.getSpawn1() != null ? arena.getSpawn1() : arena.getCenter();
        if (dest == null) {
            Msg.error(player, "No spawn or center set.");
            return;
        }
        
        player.teleport(dest);
        Msg.success(player, "Teleported to " + Msg.accent(arena.getId()) + ".");
    }
    
    /**
     * Toggles maker mode. Only the exit branch prints a message here; entering leaves any feedback
     * to the maker mode object.
     */
    private void handleMaker(Player player) {
        if (plugin.getMakerMode().isInMode(player)) {
            plugin.getMakerMode().exit(player);
            Msg.send(player, "Exited maker mode.");
        } else {
            plugin.getMakerMode().enter(player);
        }
    }
    
    /**
     * Lists every preset except CUSTOM, with its enum name, display name and size. For example,
     * sizeX 30 and sizeZ 20 print as "(30x20)".
     */
    private void handlePresets(Player player) {
        Msg.raw(player, "");
        Msg.info(player, "Arena Presets");
        for (Preset p : Preset.values()) {
            if (p == Preset.CUSTOM) continue;
            Msg.raw(player, Msg.SECONDARY + " " + p.name() + " " + Msg.HIGHLIGHT + "- " + p.getDisplay() + " (" + p.getSizeX() + "x" + p.getSizeZ() + ")");
        }
        Msg.raw(player, "");
    }
    
    /**
     * Sets the arena's game mode from args[2]. The mode list in the usage text is written out here
     * and not built from GameMode.values().
     */
    private void handleSetMode(Player player, String[] args) {
        if (args.length < 3) {
            Msg.error(player, "Usage: /arena setmode <id> <mode>");
            Msg.send(player, "Modes: DUEL, FFA, WAVES, INFECTED, KOTH, TDM");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }
        
        // The result of fromName is stored and saved as is, and then used for the confirmation
        // text.
        GameMode mode = GameMode.fromName(args[2]);
        arena.setGameMode(mode);
        plugin.getArenaManager().save();
        
        Msg.success(player, "Set mode to " + Msg.accent(mode.getDisplay()) + " for " + arena.getId());
    }
    
    /**
     * Appends the player's exact location to the arena's mob spawn list. Repeated calls add more
     * spawns even at the same spot.
     */
    private void handleAddMobSpawn(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena addmobspawn <id>");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }
        
        arena.addMobSpawn(player.getLocation());
        plugin.getArenaManager().save();
        // The number shown is the list size after adding. A third spawn reports "#3".
        Msg.success(player, "Added mob spawn #" + arena.getMobSpawns().size() + " to " + Msg.accent(arena.getId()));
    }
    
    /**
     * Empties the whole mob spawn list in one step; single spawns cannot be removed here.
     */
    private void handleClearMobSpawns(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /arena clearmobspawns <id>");
            return;
        }
        
        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }
        
        arena.clearMobSpawns();
        plugin.getArenaManager().save();
        Msg.success(player, "Cleared all mob spawns from " + Msg.accent(arena.getId()));
    }
    
    /**
     * Only "create" is a valid action, matched case-insensitively in args[1]. The shop name is
     * args[2], and any further arguments are ignored.
     */
    private void handleShop(Player player, String[] args) {
        if (args.length < 3 || !args[1].equalsIgnoreCase("create")) {
            Msg.error(player, "Usage: /arena shop create <name>");
            return;
        }
        
        String id = args[2];
        
        // Duplicate names are rejected before create is called.
        if (plugin.getShopManager().exists(id)) {
            Msg.error(player, "Shop '" + id + "' already exists.");
            return;
        }
        
        plugin.getShopManager().create(id);
        Msg.success(player, "Created shop " + Msg.accent(id) + ".");
    }
    
    /**
     * Formats a location as its integer block coordinates. getBlockX floors, so -0.5 becomes -1
     * and 10.9 becomes 10.
     */
    private String formatLoc(Location loc) {
        return loc.getBlockX() + ", " + loc.getBlockY() + ", " + loc.getBlockZ();
    }
    
    /**
     * Bukkit calls this while the player types. args.length tells which word is being completed,
     * and the last element is the partial word (possibly empty).
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> completions = new ArrayList<>();
        
        if (args.length == 1) {
            // Suggestions for the first word. Typing "se" gives setpos, setspawn, setlobby, select
            // and setmode.
            List<String> subs = Arrays.asList("gui", "create", "delete", "setpos", "setspawn", "setlobby", 
                    "info", "list", "wand", "select", "enable", "disable", "protect", "tp", "maker", "presets", "setmode", "addmobspawn", "clearmobspawns", "hide");
            // Input is lower-cased to match the lower-case names, so "SE" suggests the same as
            // "se".
            String input = args[0].toLowerCase();
            completions = subs.stream().filter(s -> s.startsWith(input)).collect(Collectors.toList());
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // Subcommands that take an arena id as their second word get matching ids. The prefix
            // match ignores case, but each id is suggested with its stored case.
            if (Arrays.asList("delete", "setpos", "setspawn", "setlobby", "info", "select", "enable", "disable", "protect", "tp", "setmode", "addmobspawn", "clearmobspawns").contains(sub)) {
                String input = args[1].toLowerCase();
                completions = plugin.getArenaManager().getAll().stream()
                        .map(Arena::getId)
                        .filter(id -> id.toLowerCase().startsWith(input))
                        .collect(Collectors.toList());
            } else if (sub.equals("create")) {
                // New ids are free text, so only a placeholder hint is given.
                completions = Arrays.asList("<id>");
            }
        } else if (args.length == 3) {
            String sub = args[0].toLowerCase();
            if (sub.equals("setpos") || sub.equals("setspawn")) {
                // setpos and setspawn only act on "1" or "2", so only those are offered.
                completions = Arrays.asList("1", "2");
            } else if (sub.equals("create")) {
                // Preset and game mode names below are offered in full, with no filtering by what
                // has been typed.
                completions = Arrays.stream(Preset.values()).map(Enum::name).collect(Collectors.toList());
            } else if (sub.equals("setmode")) {
                completions = Arrays.stream(GameMode.values()).map(Enum::name).collect(Collectors.toList());
            }
        }
        
        // An empty list means no suggestions, for example for a fourth word or an unknown
        // subcommand.
        return completions;
    }
}

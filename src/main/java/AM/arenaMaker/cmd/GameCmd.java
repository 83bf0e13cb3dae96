/*
 * Runs the player-only /game command, which sends each subcommand from onCommand to one handler
 * that reads or changes game sessions through the plugin's game manager. A session is created by
 * an admin against an enabled arena, gets a difficulty and the arena's shop if one resolves, and
 * the creator then joins it. Joining, starting and changing difficulty are only allowed while a
 * session is in the WAITING state, so the order is create, join, optionally set difficulty, then
 * start. Most other handlers act on the session the sender is currently in, found by the player's
 * UUID. onTabComplete suggests subcommands, enabled arena ids, mode names and difficulty names by
 * argument position.
 */
package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.game.Difficulty;
import AM.arenaMaker.game.GameMode;
import AM.arenaMaker.game.GameSession;
import AM.arenaMaker.shop.Shop;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * The game command executor.
 * Handles /game create, join, leave, start, shop, points, etc.
 */
public class GameCmd implements CommandExecutor, TabCompleter {

    /**
     * Every handler reaches the arena, game and shop managers and the shop GUI through this one
     * reference, so all share the plugin's live state.
     */
    private final ArenaMaker plugin;

    public GameCmd(ArenaMaker plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and command blocks are stopped here because every handler needs a Player for its
        // UUID, permission checks or opening an inventory.
        if (!(sender instanceof Player player)) {
            Msg.error(sender, "Only players can use this.");
            return true;
        }

        if (args.length == 0) {
            showHelp(player);
            return true;
        }

        // The subcommand is lower-cased, so "/game JOIN" works the same as "/game join"; any
        // unknown word shows the help list.
        switch (args[0].toLowerCase()) {
            case "create" -> handleCreate(player, args);
            case "join" -> handleJoin(player, args);
            case "leave" -> handleLeave(player);
            case "start" -> handleStart(player);
            case "stop", "end" -> handleStop(player);
            case "shop" -> handleShop(player);
            case "points" -> handlePoints(player);
            case "list" -> handleList(player);
            case "info" -> handleInfo(player);
            case "modes" -> handleModes(player);
            case "difficulty" -> handleDifficulty(player, args);
            default -> showHelp(player);
        }

        // Returning true on every path keeps Bukkit from printing the usage text from plugin.yml,
        // since each handler sends its own error messages.
        return true;
    }

    private void showHelp(Player player) {
        Msg.raw(player, "");
        Msg.info(player, "Game Commands");
        Msg.raw(player, Msg.SECONDARY + " /game create <arena> <mode> [diff] " + Msg.HIGHLIGHT + "- Create game");
        Msg.raw(player, Msg.SECONDARY + " /game join [arena] " + Msg.HIGHLIGHT + "- Join game");
        Msg.raw(player, Msg.SECONDARY + " /game leave " + Msg.HIGHLIGHT + "- Leave current game");
        Msg.raw(player, Msg.SECONDARY + " /game start " + Msg.HIGHLIGHT + "- Start game");
        Msg.raw(player, Msg.SECONDARY + " /game stop " + Msg.HIGHLIGHT + "- Force end game");
        Msg.raw(player, Msg.SECONDARY + " /game difficulty <diff> " + Msg.HIGHLIGHT + "- Set difficulty");
        Msg.raw(player, Msg.SECONDARY + " /game shop " + Msg.HIGHLIGHT + "- Open shop");
        Msg.raw(player, Msg.SECONDARY + " /game points " + Msg.HIGHLIGHT + "- Check points");
        Msg.raw(player, Msg.SECONDARY + " /game list " + Msg.HIGHLIGHT + "- Active games");
        Msg.raw(player, Msg.SECONDARY + " /game modes " + Msg.HIGHLIGHT + "- List game modes");
        Msg.raw(player, "");
    }

    private void handleCreate(Player player, String[] args) {
        // Only create and stop check arena.admin; every other subcommand is open to any player.
        if (!player.hasPermission("arena.admin")) {
            Msg.error(player, "No permission.");
            return;
        }

        if (args.length < 3) {
            Msg.error(player, "Usage: /game create <arena> <mode> [difficulty]");
            return;
        }

        Arena arena = plugin.getArenaManager().get(args[1]);
        if (arena == null) {
            Msg.error(player, "Arena not found.");
            return;
        }

        if (!arena.isEnabled()) {
            Msg.error(player, "Arena is not enabled.");
            return;
        }

        GameMode mode = GameMode.fromName(args[2]);
        // NORMAL is used when the fourth argument is missing, e.g. "/game create pit waves" has
        // args length 3 and keeps NORMAL.
        Difficulty difficulty = Difficulty.NORMAL;

        if (args.length >= 4) {
            difficulty = Difficulty.fromName(args[3]);
        }

        // A null session counts as failure and stops here, so difficulty, shop and the creator's
        // join only happen on a created session.
        GameSession session = plugin.getGameManager().createSession(arena, mode);
        if (session == null) {
            Msg.error(player, "Failed to create game. Arena may be busy.");
            return;
        }

        session.setDifficulty(difficulty);

        // The shop is attached only when the arena names a shop id and the shop manager finds it;
        // otherwise the session has no shop and handleShop falls back to the default shop.
        if (arena.getShopId() != null) {
            Shop shop = plugin.getShopManager().get(arena.getShopId());
            if (shop != null) {
                session.setShop(shop);
            }
        }

        // Auto-join creator
        plugin.getGameManager().joinSession(player, session);

        Msg.success(player, "Created " + Msg.accent(mode.getDisplay()) + " game in "
                + Msg.accent(arena.getName()) + "!");
        Msg.send(player, "Difficulty: " + difficulty.getFormatted());
        // The hint shows the arena id rather than its name because handleJoin looks the arena up
        // by id from args[1].
        Msg.send(player, "Players can join with " + Msg.accent("/game join " + arena.getId()));
    }

    private void handleJoin(Player player, String[] args) {
        // A player already in any session is refused, so one UUID belongs to at most one session
        // through this command.
        if (plugin.getGameManager().isInGame(player.getUniqueId())) {
            Msg.error(player, "You're already in a game.");
            return;
        }

        GameSession session = null;

        if (args.length >= 2) {
            // Join specific arena
            Arena arena = plugin.getArenaManager().get(args[1]);
            if (arena == null) {
                Msg.error(player, "Arena not found.");
                return;
            }

            // The session found by arena id may be in any state; the WAITING check further down
            // covers this path and the auto-pick path alike.
            session = plugin.getGameManager().getArenaSession(arena.getId());
        } else {
            // Join first available game
            for (GameSession s : plugin.getGameManager().getActiveSessions()) {
                if (s.getState() == GameSession.State.WAITING) {
                    session = s;
                    break;
                }
            }
        }

        if (session == null) {
            Msg.error(player, "No available games. Create one with /game create.");
            return;
        }

        // On the auto-pick path this always passes, because the loop only picks WAITING sessions;
        // it matters for the named-arena path.
        if (session.getState() != GameSession.State.WAITING) {
            Msg.error(player, "Game already in progress.");
            return;
        }

        // The success message depends on joinSession's boolean result, so a refused join (for
        // example a full session, if the manager checks that) is reported as a failure.
        if (plugin.getGameManager().joinSession(player, session)) {
            Msg.success(player, "Joined game in " + Msg.accent(session.getArena().getName()) + "!");
        } else {
            Msg.error(player, "Failed to join game.");
        }
    }

    private void handleLeave(Player player) {
        if (!plugin.getGameManager().isInGame(player.getUniqueId())) {
            Msg.error(player, "You're not in a game.");
            return;
        }

        plugin.getGameManager().leaveSession(player);
        Msg.success(player, "Left the game.");
    }

    private void handleStart(Player player) {
        // Any player in the session can start it, not only its creator.
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());

        if (session == null) {
            Msg.error(player, "You're not in a game.");
            return;
        }

        if (session.getState() != GameSession.State.WAITING) {
            Msg.error(player, "Game already started.");
            return;
        }

        // The player count is compared to the mode's minimum, e.g. a mode with minimum 2 and one
        // joined player gets "Need at least 2 players."
        if (session.getPlayerCount() < session.getMode().getMinPlayers()) {
            Msg.error(player, "Need at least " + session.getMode().getMinPlayers() + " players.");
            return;
        }

        session.start();
    }

    private void handleStop(Player player) {
        if (!player.hasPermission("arena.admin")) {
            Msg.error(player, "No permission.");
            return;
        }

        // Stop only ends the admin's own session; an admin who is not in a game cannot end another
        // session from here.
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        if (session == null) {
            Msg.error(player, "You're not in a game.");
            return;
        }

        session.end();
        Msg.send(player, "Game ended.");
    }

    private void handleShop(Player player) {
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        if (session == null) {
            Msg.error(player, "You're not in a game.");
            return;
        }

        // The session's own shop is tried first, then the shop manager's default; the error
        // appears only when both are null.
        Shop shop = session.getShop();
        if (shop == null) {
            shop = plugin.getShopManager().getDefault();
        }

        if (shop == null) {
            Msg.error(player, "No shop available.");
            return;
        }

        plugin.getShopGUI().open(player, shop);
    }

    private void handlePoints(Player player) {
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        if (session == null) {
            Msg.error(player, "You're not in a game.");
            return;
        }

        // Points and kills are looked up by the player's UUID in the sender's own session.
        int points = session.getPoints().getPoints(player.getUniqueId());
        int kills = session.getKills(player.getUniqueId());

        Msg.raw(player, "");
        Msg.info(player, "Your Stats");
        Msg.send(player, "Points: " + Msg.accent(String.valueOf(points)));
        Msg.send(player, "Kills: " + Msg.accent(String.valueOf(kills)));
        Msg.send(player, "Wave: " + Msg.accent(String.valueOf(session.getCurrentWave())));
        Msg.raw(player, "");
    }

    private void handleList(Player player) {
        var sessions = plugin.getGameManager().getActiveSessions();

        if (sessions.isEmpty()) {
            Msg.send(player, "No active games.");
            return;
        }

        Msg.raw(player, "");
        Msg.info(player, "Active Games (" + sessions.size() + ")");

        for (GameSession session : sessions) {
            // This switch expression has no default, so it must name every State constant; adding
            // a new State breaks compilation until a label is added here.
            String status = switch (session.getState()) {
                case WAITING -> Msg.HIGHLIGHT + "Waiting";
                case COUNTDOWN -> Msg.HIGHLIGHT + "Starting";
                case ACTIVE -> Msg.SUCCESS + "Active";
                case PAUSED -> Msg.SECONDARY + "Paused";
                case ENDING -> Msg.ERROR + "Ending";
            };

            // Each line shows arena name, mode display, status and players over the mode's
            // maximum, e.g. "[3/8]".
            Msg.raw(player, Msg.SECONDARY + " " + session.getArena().getName() +
                    " " + Msg.HIGHLIGHT + "(" + session.getMode().getDisplay() + ")" +
                    Msg.SECONDARY + " - " + status +
                    Msg.SECONDARY + " [" + session.getPlayerCount() + "/" + session.getMode().getMaxPlayers() + "]");
        }
        Msg.raw(player, "");
    }

    private void handleInfo(Player player) {
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        if (session == null) {
            Msg.error(player, "You're not in a game.");
            return;
        }

        Msg.raw(player, "");
        Msg.info(player, "Game Info");
        Msg.send(player, "Arena: " + Msg.accent(session.getArena().getName()));
        Msg.send(player, "Mode: " + Msg.accent(session.getMode().getDisplay()));
        // The state is shown as the raw enum constant name, e.g. WAITING.
        Msg.send(player, "State: " + Msg.accent(session.getState().name()));
        Msg.send(player, "Players: " + Msg.accent(session.getPlayerCount() + "/" + session.getMode().getMaxPlayers()));
        Msg.send(player, "Wave: " + Msg.accent(String.valueOf(session.getCurrentWave())));
        // getTimeElapsed is passed to formatTime as whole seconds.
        Msg.send(player, "Time: " + Msg.accent(formatTime(session.getTimeElapsed())));
        Msg.raw(player, "");
    }

    private void handleModes(Player player) {
        Msg.raw(player, "");
        Msg.info(player, "Game Modes");

        // The constant name is printed first because it is the token typed after /game create; the
        // display name, player range and a WAVES tag follow.
        for (GameMode mode : GameMode.values()) {
            Msg.raw(player, Msg.SECONDARY + " " + mode.name() +
                    " " + Msg.HIGHLIGHT + "- " + mode.getDisplay() +
                    " (" + mode.getMinPlayers() + "-" + mode.getMaxPlayers() + " players)" +
                    (mode.isWavesEnabled() ? Msg.SUCCESS + " [WAVES]" : ""));
        }
        Msg.raw(player, "");
    }

    private void handleDifficulty(Player player, String[] args) {
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        if (session == null) {
            Msg.error(player, "You're not in a game.");
            return;
        }

        // Difficulty can only change before the game starts; with no argument the handler lists
        // every difficulty and the current one instead of changing anything.
        if (session.getState() != GameSession.State.WAITING) {
            Msg.error(player, "Can only change difficulty before starting.");
            return;
        }

        if (args.length < 2) {
            Msg.raw(player, "");
            Msg.info(player, "Difficulties");
            for (Difficulty diff : Difficulty.values()) {
                // Multipliers are shown as whole percentages, e.g. 1.5 becomes "150%" and 0.75
                // becomes "75%"; zero starting lives prints "None".
                Msg.raw(player, " " + diff.getColor() + diff.name() +
                        Msg.SECONDARY + " - HP: " + String.format("%.0f%%", diff.getHealthMult() * 100) +
                        ", DMG: " + String.format("%.0f%%", diff.getDamageMult() * 100) +
                        ", Points: " + String.format("%.0f%%", diff.getPointsMult() * 100) +
                        ", Lives: " + (diff.getStartingLives() == 0 ? "None" : diff.getStartingLives()));
            }
            Msg.raw(player, "");
            Msg.send(player, "Current: " + session.getDifficulty().getFormatted());
            return;
        }

        // Any player in a WAITING session can set the difficulty, and it replaces the value chosen
        // at creation.
        Difficulty diff = Difficulty.fromName(args[1]);
        session.setDifficulty(diff);
        Msg.success(player, "Difficulty set to " + diff.getFormatted());
    }

    /**
     * Splits seconds into minutes and seconds, e.g. 125 gives "02:05"; minutes are not capped, so
     * 3725 gives "62:05".
     */
    private String formatTime(int seconds) {
        int mins = seconds / 60;
        int secs = seconds % 60;
        return String.format("%02d:%02d", mins, secs);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> completions = new ArrayList<>();

        // The first argument is matched by lower-cased prefix against the subcommand names; the
        // "end" alias is accepted by onCommand but not offered here.
        if (args.length == 1) {
            List<String> subs = Arrays.asList("create", "join", "leave", "start", "stop", "difficulty", "shop", "points", "list", "info", "modes");
            completions = subs.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            if (sub.equals("create") || sub.equals("join")) {
                // Arena ids are offered for both create and join, but only for enabled arenas. The
                // typed prefix and the ids are both compared lower-cased.
                completions = plugin.getArenaManager().getAll().stream()
                        .filter(Arena::isEnabled)
                        .map(Arena::getId)
                        .filter(id -> id.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            } else if (sub.equals("difficulty")) {
                // Difficulty names are offered in enum declaration order and filtered by a
                // case-insensitive prefix.
                completions = Arrays.stream(Difficulty.values())
                        .map(Enum::name)
                        .filter(n -> n.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        } else if (args.length == 3) {
            // Create's third and fourth positions offer mode and difficulty names, in the same
            // order handleCreate reads args[2] and args[3].
            if (args[0].equalsIgnoreCase("create")) {
                completions = Arrays.stream(GameMode.values())
                        .map(Enum::name)
                        .filter(n -> n.toLowerCase().startsWith(args[2].toLowerCase()))
                        .collect(Collectors.toList());
            }
        } else if (args.length == 4) {
            if (args[0].equalsIgnoreCase("create")) {
                completions = Arrays.stream(Difficulty.values())
                        .map(Enum::name)
                        .filter(n -> n.toLowerCase().startsWith(args[3].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }

        // An empty list, returned when nothing matches or when there are more than four arguments,
        // shows no suggestions instead of Bukkit's default player names.
        return completions;
    }
}

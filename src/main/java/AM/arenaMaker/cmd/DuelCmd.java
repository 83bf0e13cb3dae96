/*
 * Runs the player-facing duel command and its tab completion. onCommand turns away senders that
 * are not players and picks a handler from the first argument. An unknown first argument that
 * names an online player is treated as a challenge. Handlers read and change duel, queue, stats,
 * arena, kit and economy state only through managers reached from the single plugin field; the
 * command keeps no state of its own between calls. A challenge stores a pending request in the
 * duel manager, and accept or deny later look it up by the receiving player.
 */
package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.data.PlayerStats;
import AM.arenaMaker.duel.DuelMatch;
import AM.arenaMaker.duel.DuelRequest;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * One instance implements both Bukkit interfaces, so the same object can be registered as executor
 * and tab completer for the command.
 */
public class DuelCmd implements CommandExecutor, TabCompleter {

    /**
     * The only route to the managers, the Vault hook and the config; every handler goes through
     * it.
     */
    private final ArenaMaker plugin;

    public DuelCmd(ArenaMaker plugin) {
        this.plugin = plugin;
    }

    /**
     * Always returns true, so Bukkit never prints the command's usage line itself; every failure
     * is reported through Msg instead.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Msg.error(sender, "Only players can use this.");
            return true;
        }

        if (args.length == 0) {
            showHelp(player);
            return true;
        }

        // Lower-casing makes subcommands case-insensitive; aliases such as spec or decline share a
        // handler with their main name.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "challenge", "request" -> handleChallenge(player, args);
            case "accept" -> handleAccept(player, args);
            case "deny", "decline" -> handleDeny(player);
            case "stats" -> handleStats(player, args);
            case "top", "leaderboard" -> handleTop(player, args);
            case "queue" -> handleQueue(player, args);
            case "leave" -> handleLeave(player);
            case "spectate", "spec" -> handleSpectate(player, args);
            default -> {
                // "/duel <player> [wager]" is shorthand for "/duel challenge <player> [wager]"
                if (Bukkit.getPlayer(args[0]) != null) {
                    // Example: "/duel Steve 50" gives args ["Steve","50"], which becomes
                    // ["challenge","Steve","50"]. handleChallenge then reads the target at index 1
                    // and the wager at index 2 in both forms. A player whose name equals a
                    // subcommand is caught by that case first.
                    String[] challengeArgs = new String[args.length + 1];
                    challengeArgs[0] = "challenge";
                    System.arraycopy(args, 0, challengeArgs, 1, args.length);
                    handleChallenge(player, challengeArgs);
                } else {
                    showHelp(player);
                }
            }
        }
        return true;
    }

    private void showHelp(Player player) {
        Msg.raw(player, "");
        Msg.info(player, "Duel Commands");
        Msg.raw(player, Msg.SECONDARY + " /duel <player> [wager] " + Msg.HIGHLIGHT + "- Challenge player");
        Msg.raw(player, Msg.SECONDARY + " /duel accept " + Msg.HIGHLIGHT + "- Accept duel request");
        Msg.raw(player, Msg.SECONDARY + " /duel deny " + Msg.HIGHLIGHT + "- Deny duel request");
        Msg.raw(player, Msg.SECONDARY + " /duel stats [player] " + Msg.HIGHLIGHT + "- View stats");
        Msg.raw(player, Msg.SECONDARY + " /duel top [wins/elo/streak] " + Msg.HIGHLIGHT + "- Leaderboards");
        Msg.raw(player, Msg.SECONDARY + " /duel queue [arena] " + Msg.HIGHLIGHT + "- Join matchmaking");
        Msg.raw(player, Msg.SECONDARY + " /duel leave " + Msg.HIGHLIGHT + "- Leave queue");
        Msg.raw(player, "");
    }

    /**
     * The checks run in this order: caller not in a match, target online, not self, target not in
     * a match, then a free arena. The arena is picked now and shown to the target, and balances
     * are only checked here; no money moves.
     */
    private void handleChallenge(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /duel <player> [wager]");
            return;
        }

        if (plugin.getDuelManager().isInMatch(player.getUniqueId())) {
            Msg.error(player, "You're already in a match.");
            return;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            Msg.error(player, "Player not found.");
            return;
        }

        if (target.equals(player)) {
            Msg.error(player, "You can't duel yourself.");
            return;
        }

        if (plugin.getDuelManager().isInMatch(target.getUniqueId())) {
            Msg.error(player, "That player is in a match.");
            return;
        }

        Arena arena = plugin.getDuelManager().findAvailableArena();
        if (arena == null) {
            Msg.error(player, "No arenas available.");
            return;
        }

        // A negative wager is clamped to 0 and text that does not parse is ignored. For example,
        // "/duel Steve ten" sends a request with no wager rather than an error.
        double wager = 0;
        if (args.length >= 3) {
            try {
                wager = Double.parseDouble(args[2]);
                if (wager < 0)
                    wager = 0;
            } catch (NumberFormatException ignored) {
            }
        }

        // Both balances are checked only when the Vault hook is enabled. When it is disabled, a
        // positive wager still passes to sendRequest and appears in the messages.
        if (wager > 0 && plugin.getVaultHook().isEnabled()) {
            if (!plugin.getVaultHook().has(player, wager)) {
                Msg.error(player, "You don't have enough money.");
                return;
            }
            if (!plugin.getVaultHook().has(target, wager)) {
                Msg.error(player, "They don't have enough money.");
                return;
            }
        }

        // Challenges always use the kit stored under "pvp". The duration falls back to 300 when
        // duel.default-duration is absent from the config.
        Kit kit = plugin.getKitManager().get("pvp");
        int duration = plugin.getConfig().getInt("duel.default-duration", 300);

        // A false result gives only a generic error, because the reason for the refusal stays
        // inside the duel manager.
        boolean sent = plugin.getDuelManager().sendRequest(player, target, arena, kit, wager, duration);

        if (!sent) {
            Msg.error(player, "Failed to send request.");
            return;
        }

        Msg.success(player, "Sent duel request to " + Msg.accent(target.getName()) + ".");
        if (wager > 0) {
            Msg.send(player, "Wager: " + Msg.accent(plugin.getVaultHook().format(wager)));
        }

        // The target's notice is framed by blank lines so it stands out in chat, and it ends with
        // the two replies the target can type.
        Msg.raw(target, "");
        Msg.info(target, Msg.accent(player.getName()) + " challenges you to a duel!");
        if (wager > 0) {
            Msg.send(target, "Wager: " + Msg.accent(plugin.getVaultHook().format(wager)));
        }
        Msg.send(target, "Arena: " + Msg.accent(arena.getName()));
        Msg.send(target, "Type " + Msg.accent("/duel accept") + " or " + Msg.accent("/duel deny"));
        Msg.raw(target, "");
    }

    private void handleAccept(Player player, String[] args) {
        DuelRequest request = plugin.getDuelManager().getRequest(player);
        if (request == null) {
            Msg.error(player, "No pending duel request.");
            return;
        }

        // The acceptor's balance is checked again at accept time, because it may have changed
        // since the challenge was sent.
        if (request.getWager() > 0 && plugin.getVaultHook().isEnabled()) {
            if (!plugin.getVaultHook().has(player, request.getWager())) {
                Msg.error(player, "You don't have enough money for the wager.");
                return;
            }
        }

        // The challenger is resolved from the stored UUID. If they are offline, the request is
        // discarded through denyRequest so it does not stay pending.
        Player sender = Bukkit.getPlayer(request.getSender());
        if (sender == null) {
            Msg.error(player, "Challenger is no longer online.");
            plugin.getDuelManager().denyRequest(player);
            return;
        }

        // When acceptRequest returns false, nothing here clears the request; what happens to it is
        // left to the duel manager.
        boolean started = plugin.getDuelManager().acceptRequest(player);
        if (!started) {
            Msg.error(player, "Failed to start duel.");
            return;
        }

        // The challenger's stake counts as wagered only once the match has started.
        if (request.getWager() > 0 && plugin.getVaultHook().isEnabled()) {
            plugin.getStatsManager().get(sender.getUniqueId()).addWagered(request.getWager());
        }

        Msg.success(player, "Duel accepted!");
        Msg.success(sender, Msg.accent(player.getName()) + " accepted your duel!");
    }

    /**
     * The request is fetched before denyRequest runs, so the challenger's UUID is still at hand
     * for the notice sent after it.
     */
    private void handleDeny(Player player) {
        DuelRequest request = plugin.getDuelManager().getRequest(player);
        if (request == null) {
            Msg.error(player, "No pending duel request.");
            return;
        }

        plugin.getDuelManager().denyRequest(player);
        Msg.send(player, "Duel request denied.");

        Player sender = Bukkit.getPlayer(request.getSender());
        if (sender != null) {
            Msg.send(sender, Msg.accent(player.getName()) + " denied your duel request.");
        }
    }

    private void handleStats(Player player, String[] args) {
        UUID targetId;
        String targetName;

        if (args.length >= 2) {
            // Bukkit returns an OfflinePlayer for any name, so there is no not-found branch. When
            // that player has no known name, the typed argument is shown instead.
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            targetId = target.getUniqueId();
            targetName = target.getName() != null ? target.getName() : args[1];
        } else {
            targetId = player.getUniqueId();
            targetName = player.getName();
        }

        PlayerStats stats = plugin.getStatsManager().get(targetId);
        // Rank and stats are both keyed by the resolved UUID, so the rank line always matches the
        // stats shown below it.
        int rank = plugin.getStatsManager().getRank(targetId);

        Msg.raw(player, "");
        Msg.info(player, "Stats: " + Msg.accent(targetName));
        Msg.raw(player, Msg.SECONDARY + " Rank: " + Msg.HIGHLIGHT + "#" + rank);
        Msg.raw(player, Msg.SECONDARY + " Elo: " + Msg.HIGHLIGHT + stats.getElo());
        Msg.raw(player, Msg.SECONDARY + " Wins: " + Msg.SUCCESS + stats.getWins() + Msg.SECONDARY + " | Losses: " + Msg.ERROR + stats.getLosses());
        // One decimal and a literal percent sign: a win rate of 62.345 prints as "62.3%".
        Msg.raw(player, Msg.SECONDARY + " Win Rate: " + Msg.HIGHLIGHT + String.format("%.1f%%", stats.getWinRate()));
        Msg.raw(player, Msg.SECONDARY + " Streak: " + Msg.HIGHLIGHT + stats.getStreak() + Msg.SECONDARY + " | Best: " + Msg.HIGHLIGHT + stats.getBestStreak());
        // Kill/death ratio is shown to two decimals, so 1.5 prints as "1.50".
        Msg.raw(player, Msg.SECONDARY + " K/D: " + Msg.HIGHLIGHT + String.format("%.2f", stats.getKdr()));

        if (plugin.getVaultHook().isEnabled()) {
            Msg.raw(player, Msg.SECONDARY + " Earnings: " + Msg.SUCCESS + plugin.getVaultHook().format(stats.getEarnings()));
        }

        Msg.raw(player, "");
    }

    private void handleTop(Player player, String[] args) {
        // With no argument the board defaults to Elo. "earnings" and "money" are the same board.
        String type = args.length >= 2 ? args[1].toLowerCase() : "elo";

        List<PlayerStats> top;
        switch (type) {
            case "wins" -> top = plugin.getStatsManager().getTopByWins(10);
            case "streak" -> top = plugin.getStatsManager().getTopByStreak(10);
            case "earnings", "money" -> top = plugin.getStatsManager().getTopByEarnings(10);
            // Any unrecognised type also ranks by Elo, but the header below still shows the typed
            // word. For example, "/duel top foo" lists Elo values under "Top 10 - Foo".
            default -> top = plugin.getStatsManager().getTopByElo(10);
        }

        Msg.raw(player, "");
        Msg.info(player, "Top 10 - " + type.substring(0, 1).toUpperCase() + type.substring(1));

        // Positions count from 1 in list order, so a list shorter than 10 simply prints fewer
        // rows.
        int rank = 1;
        for (PlayerStats stats : top) {
            OfflinePlayer op = Bukkit.getOfflinePlayer(stats.getUuid());
            // Each name is looked up separately; an entry with no known name prints as "Unknown".
            String name = op.getName() != null ? op.getName() : "Unknown";
            String value = switch (type) {
                case "wins" -> String.valueOf(stats.getWins());
                // The streak board shows each player's best streak, not their current one.
                case "streak" -> String.valueOf(stats.getBestStreak());
                case "earnings", "money" -> plugin.getVaultHook().format(stats.getEarnings());
                default -> String.valueOf(stats.getElo());
            };
            Msg.raw(player, Msg.HIGHLIGHT + " #" + rank + " " + Msg.SECONDARY + name + " " + Msg.PRIMARY + value);
            rank++;
        }

        Msg.raw(player, "");
    }

    private void handleQueue(Player player, String[] args) {
        // A player already in the queue only sees their position, so a second "/duel queue" never
        // adds them twice.
        if (plugin.getQueueManager().isInQueue(player.getUniqueId())) {
            int pos = plugin.getQueueManager().getQueuePosition(player.getUniqueId());
            Msg.send(player, "You're in queue. Position: " + Msg.accent(String.valueOf(pos)));
            return;
        }

        Arena arena;
        if (args.length >= 2) {
            // A named arena is looked up in the arena manager but not checked for availability
            // here, whereas the default goes through findAvailableArena.
            arena = plugin.getArenaManager().get(args[1]);
            if (arena == null) {
                Msg.error(player, "Arena not found.");
                return;
            }
        } else {
            arena = plugin.getDuelManager().findAvailableArena();
            if (arena == null) {
                Msg.error(player, "No arenas available.");
                return;
            }
        }

        plugin.getQueueManager().addToQueue(player, arena);
    }

    /**
     * Queue membership is checked first, so a queued player is removed without any match lookup.
     * Players in a match are refused.
     */
    private void handleLeave(Player player) {
        if (plugin.getQueueManager().isInQueue(player.getUniqueId())) {
            plugin.getQueueManager().removeFromQueue(player);
            return;
        }

        DuelMatch match = plugin.getDuelManager().getPlayerMatch(player.getUniqueId());
        if (match != null) {
            Msg.error(player, "You can't leave during a match.");
            return;
        }

        Msg.error(player, "You're not in a queue or match.");
    }

    private void handleSpectate(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /duel spectate <player>");
            return;
        }

        // As with leave, a player in a match cannot teleport out of it.
        if (plugin.getDuelManager().isInMatch(player.getUniqueId())) {
            Msg.error(player, "You're already in a match.");
            return;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            Msg.error(player, "Player not found.");
            return;
        }

        DuelMatch match = plugin.getDuelManager().getPlayerMatch(target.getUniqueId());
        if (match == null) {
            Msg.error(player, "That player is not in a match.");
            return;
        }

        // Spectating only teleports the caller to the arena centre; nothing here changes their
        // game mode or links them to the match.
        player.teleport(match.getArena().getCenter());
        Msg.success(player, "Spectating match in " + Msg.accent(match.getArena().getName()));
    }

    /**
     * For the first argument, online player names come first, then subcommand names; both are
     * matched by prefix against the lower-cased input. Aliases such as spec or decline are never
     * offered.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            List<String> subs = Arrays.asList("challenge", "accept", "deny", "stats", "top", "queue", "leave", "spectate");
            String input = args[0].toLowerCase();

            for (Player p : Bukkit.getOnlinePlayers()) {
                if (p.getName().toLowerCase().startsWith(input)) {
                    completions.add(p.getName());
                }
            }
            completions.addAll(subs.stream().filter(s -> s.startsWith(input)).collect(Collectors.toList()));

        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            String input = args[1].toLowerCase();

            // Player names are offered only after these three main names; aliases like request or
            // spec get no second-argument suggestions.
            if (sub.equals("stats") || sub.equals("spectate") || sub.equals("challenge")) {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    if (p.getName().toLowerCase().startsWith(input)) {
                        completions.add(p.getName());
                    }
                }
            } else if (sub.equals("top")) {
                // These board types are added without filtering by what has been typed, and
                // "money" is not among them.
                completions.addAll(Arrays.asList("elo", "wins", "streak", "earnings"));
            } else if (sub.equals("queue")) {
                // Arena ids are compared lower-cased, as typed input is, so ids loaded with
                // capitals match too.
                completions.addAll(
                        plugin.getArenaManager().getAll().stream()
                                .map(Arena::getId)
                                .filter(id -> id.toLowerCase().startsWith(input))
                                .collect(Collectors.toList())
                );
            }
        }

        return completions;
    }
}

/*
 * Drives the duel commands end to end through the test host. Each test starts the plugin, joins
 * alice and bob, builds an arena named pit, then issues chat commands and advances server ticks.
 * Outcomes are read back from what each player was told, from player locations and inventories,
 * from Vault balances and from the stats and duel managers. The order of calls matters: a request
 * must be sent before it is accepted, the countdown must run out before a kill ends the match, and
 * players are restored only some ticks after the result.
 */
package AM.arenaMaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class DuelTest extends PluginTest {

    private Player alice;
    private Player bob;

    /**
     * A positive duration is written as duel.default-duration into config.yml before start, so the
     * plugin reads it when it enables; zero leaves the default in place. The companion names go
     * straight to start, and pit is built before the test body runs.
     */
    private void setUp(int duration, String... companions) throws Exception {
        if (duration > 0) {
            Files.createDirectories(dir.resolve("plugins/ArenaMaker"));
            Files.writeString(dir.resolve("plugins/ArenaMaker/config.yml"),
                    "duel:\n  default-duration: " + duration + "\n");
        }
        start(companions);
        alice = host.join("alice", true);
        bob = host.join("bob", false);
        buildArena(alice, "pit");
    }

    /** Challenger a, accepted by b, fighting after the countdown. */
    private void duel(Player a, Player b, String wager) {
        // An empty wager leaves a trailing space after the name. The 101 ticks cover the
        // countdown: one tick shows the first title and 100 more reach FIGHT!, as the victory test
        // checks step by step.
        run(a, "/duel " + b.getName() + " " + wager);
        run(b, "/duel accept");
        host.tick(101);
    }

    private boolean inMatch(Player p) {
        return plugin().getDuelManager().isInMatch(p.getUniqueId());
    }

    private static void assertAt(Player p, double x, double y, double z) {
        Location l = p.getLocation();
        // Joining the three coordinates into one string makes a mismatch show the whole position
        // at once; both sides print doubles the same way, for example 2.0,64.0,2.0.
        assertEquals(x + "," + y + "," + z, l.getX() + "," + l.getY() + "," + l.getZ());
    }

    @Test
    void challengeDenyWagerChecksAndMissingRequest() throws Exception {
        setUp(0, "Vault");
        // With no request pending, accept and deny each print the same message, so bob is told it
        // twice.
        run(bob, "/duel accept", "/duel deny");
        String none = "[Arena] No pending duel request.";
        assertEquals(none + "\n" + none, told(bob));

        host.economy().depositPlayer(alice, 50);
        // alice holds 50 against a wager of 100, so her own funds fail first. After the second
        // deposit she holds 150, and the check moves on to bob, who has nothing and is told
        // nothing.
        run(alice, "/duel bob 100");
        assertTrue(told(alice).contains("You don't have enough money."));
        host.economy().depositPlayer(alice, 100);
        run(alice, "/duel bob 100");
        assertTrue(told(alice).contains("They don't have enough money."));
        assertTrue(told(bob).isEmpty());

        run(alice, "/duel challenge bob");
        assertTrue(told(alice).contains("Sent duel request to bob."));
        String b = told(bob);
        assertTrue(b.contains("alice challenges you to a duel!"), b);
        assertTrue(b.contains("Arena: pit") && b.contains("/duel accept or /duel deny"), b);
        // Deny consumes the request, so the accept right after it finds none.
        run(bob, "/duel deny", "/duel accept");
        assertTrue(told(alice).contains("bob denied your duel request."));
        b = told(bob);
        assertTrue(b.contains("Duel request denied.") && b.contains("No pending duel request."));
        assertFalse(inMatch(bob));
    }

    @Test
    void acceptedDuelEndsInVictoryPaysAndRestores() throws Exception {
        setUp(0, "Vault");
        host.economy().depositPlayer(alice, 100);
        host.economy().depositPlayer(bob, 100);
        host.give(alice, Material.DIAMOND, 3);
        host.tp(alice, 20, 64, 20);
        host.tp(bob, 30, 64, 30);
        run(alice, "/duel bob 40");
        run(bob, "/duel accept");
        assertTrue(told(bob).contains("Duel accepted!"));
        assertTrue(told(alice).contains("bob accepted your duel!"));
        // Accepting teleports both players to fixed arena positions and empties alice's inventory
        // for the fight.
        assertAt(alice, 2, 64, 2);
        assertAt(bob, 8, 64, 8);
        assertNull(alice.getInventory().getItem(0));

        host.tick(1);
        assertTrue(told(alice).contains("title: 5 / Get ready!"));
        // A death during the countdown leaves the match running.
        host.die(bob, alice);
        assertTrue(inMatch(bob));
        host.tick(100);
        assertTrue(told(alice).contains("title: FIGHT! / "));

        host.die(bob, alice);
        String a = told(alice);
        assertTrue(a.contains("title: VICTORY! / +$40.00"), a);
        assertTrue(a.contains("Victory Reward: +$100.00 +50 XP"), a);
        assertTrue(told(bob).contains("title: DEFEAT / -$40.00"));
        // alice ends at 240, which is 100 at the start plus the 40 wager won plus the 100 victory
        // reward; bob ends at 100 - 40 = 60. The earnings stat counts only the 40 wager, not the
        // reward.
        assertEquals(240, host.economy().getBalance(alice));
        assertEquals(60, host.economy().getBalance(bob));
        assertEquals(50, alice.getTotalExperience());
        var sa = plugin().getStatsManager().get(alice.getUniqueId());
        var sb = plugin().getStatsManager().get(bob.getUniqueId());
        assertEquals("1 1 40.0", sa.getWins() + " " + sa.getKills() + " " + sa.getEarnings());
        assertEquals("1 1", sb.getLosses() + " " + sb.getDeaths());

        // Players are restored 60 ticks after the result: at 59 alice is still in the arena, and
        // at 60 both are back where they stood and her three diamonds return.
        host.tick(59);
        assertAt(alice, 2, 64, 2);
        host.tick(1);
        assertAt(alice, 20, 64, 20);
        assertAt(bob, 30, 64, 30);
        assertEquals(3, alice.getInventory().getItem(0).getAmount());
        assertFalse(inMatch(alice) || inMatch(bob));
    }

    @Test
    void timeoutIsDrawAndQuitterLoses() throws Exception {
        setUp(2);
        duel(alice, bob, "");
        // A duration of 2 seconds is 40 ticks, so these ticks after the countdown end the match as
        // a draw, which is counted for bob as well.
        host.tick(40);
        assertTrue(told(alice).contains("title: DRAW / Time ran out!"));
        assertEquals(1, plugin().getStatsManager().get(bob.getUniqueId()).getDraws());
        host.tick(60);
        assertFalse(inMatch(alice) || inMatch(bob));

        duel(alice, bob, "");
        told(alice);
        // Quitting mid-fight gives the remaining player a win and the quitter a loss.
        host.quit(bob);
        assertTrue(told(alice).contains("title: VICTORY! / "));
        assertEquals(1, plugin().getStatsManager().get(alice.getUniqueId()).getWins());
        assertEquals(1, plugin().getStatsManager().get(bob.getUniqueId()).getLosses());
        host.tick(60);
        assertFalse(inMatch(alice) || inMatch(bob));

        Player carol = host.join("carol", false);
        run(alice, "/duel carol");
        run(carol, "/duel accept");
        // carol quits 20 ticks into the 100-tick countdown; alice still wins, and the later ticks
        // never show FIGHT!.
        host.tick(20);
        told(alice);
        host.quit(carol);
        host.tick(100);
        String a = told(alice);
        assertTrue(a.contains("title: VICTORY! / ") && !a.contains("FIGHT!"), a);
        assertEquals(1, plugin().getStatsManager().get(carol.getUniqueId()).getLosses());
        assertFalse(inMatch(alice));
    }

    @Test
    void aPlayerIsInOneMatchAtATimeAndCannotSpectateOutOfIt() throws Exception {
        setUp(0);
        Player carol = host.join("carol", false);
        buildArena(alice, "ring");
        // The queue targets whichever arena findAvailableArena would not pick, so bob's failed
        // accept below comes from alice already fighting rather than from a busy arena.
        String other = plugin().getDuelManager().findAvailableArena().getId().equals("pit") ? "ring" : "pit";
        run(alice, "/duel bob", "/duel queue " + other);
        run(carol, "/duel queue " + other);
        host.tick(40);
        assertTrue(inMatch(alice) && inMatch(carol));
        run(bob, "/duel accept");
        // alice is already fighting carol, so bob's accept of her earlier challenge fails and he
        // stays out of any match.
        assertTrue(told(bob).contains("Failed to start duel."));
        assertFalse(inMatch(bob));

        Location at = alice.getLocation();
        run(alice, "/duel spectate carol");
        assertTrue(told(alice).contains("You're already in a match."));
        // The refused spectate leaves alice exactly where she stood.
        assertAt(alice, at.getX(), at.getY(), at.getZ());
    }

    @Test
    void statsAndTopShowEloWinRateKdAndEarnings() throws Exception {
        // Duration 1 gives a 20-tick fight; the third duel below runs 80 ticks, 20 to reach the
        // draw and 60 to restore.
        setUp(1, "Vault");
        host.economy().depositPlayer(alice, 100);
        host.economy().depositPlayer(bob, 100);
        for (int i = 0; i < 2; i++) {
            duel(alice, bob, "10");
            host.die(bob, alice);
            host.tick(60);
        }
        duel(alice, bob, "10");
        host.tick(80);
        told(alice);
        run(alice, "/duel stats");
        String a = told(alice);
        assertTrue(a.contains("Stats: alice") && a.contains("Rank: #1"), a);
        // alice has 2 wins, 0 losses and 1 draw, so the win rate is 2 of 3, shown as 66.7%. With
        // no deaths her K/D shows the kill count, 2.00.
        assertTrue(a.contains("Elo: 1060") && a.contains("Wins: 2 | Losses: 0"), a);
        assertTrue(a.contains("Win Rate: 66.7%") && a.contains("K/D: 2.00"), a);
        assertTrue(a.contains("Earnings: $20.00"), a);

        duel(bob, alice, "10");
        host.die(alice, bob);
        host.tick(60);
        told(alice);
        run(alice, "/duel stats bob");
        a = told(alice);
        // bob now has 1 win, 2 losses and 1 draw, so 1 of 4 gives 25.0%, and 1 kill over 2 deaths
        // gives 0.50. alice's loss took her Elo from 1060 to 1030.
        assertTrue(a.contains("Stats: bob") && a.contains("Rank: #2"), a);
        assertTrue(a.contains("Elo: 990") && a.contains("Win Rate: 25.0%"), a);
        assertTrue(a.contains("Streak: 1 | Best: 1") && a.contains("K/D: 0.50"), a);
        run(alice, "/duel top", "/duel top streak", "/duel top earnings");
        a = told(alice);
        assertTrue(a.contains("Top 10 - Elo\n #1 alice 1030\n #2 bob 990"), a);
        // alice lists 2 on the streak board although her last duel was a loss, matching her best
        // run of two wins. Earnings are the wagers won: 2 × 10 for alice and 10 for bob.
        assertTrue(a.contains("Top 10 - Streak\n #1 alice 2\n #2 bob 1"), a);
        assertTrue(a.contains("Top 10 - Earnings\n #1 alice $20.00\n #2 bob $10.00"), a);
    }

    @Test
    void queuePairsPlayersLeaveAndSpectate() throws Exception {
        setUp(0);
        Player carol = host.join("carol", false);
        // The second queue command has no arena, so it reports alice's current position instead of
        // joining again.
        run(alice, "/duel queue pit", "/duel queue");
        String a = told(alice);
        assertTrue(a.contains("Joined queue for pit.\n[Arena] Position: 1"), a);
        assertTrue(a.contains("You're in queue. Position: 1"), a);
        // A queue command with no arena puts carol second behind alice's pit entry, so entries
        // without an arena share that queue; bob's later one pairs with alice within 40 ticks.
        run(carol, "/duel queue nope", "/duel queue", "/duel leave");
        String c = told(carol);
        assertTrue(c.contains("Arena not found.") && c.contains("Position: 2"), c);
        assertTrue(c.contains("Left the queue."), c);
        run(bob, "/duel queue");
        host.tick(40);
        assertTrue(told(alice).contains("Match found! Fighting bob"));
        assertTrue(told(bob).contains("Match found! Fighting alice"));
        assertTrue(inMatch(alice) && inMatch(bob) && !inMatch(carol));

        run(alice, "/duel leave", "/duel carol");
        a = told(alice);
        assertTrue(a.contains("You can't leave during a match."), a);
        assertTrue(a.contains("You're already in a match."), a);
        // carol, in no queue or match, cannot leave or spectate herself, but spectating bob
        // teleports her into pit.
        run(carol, "/duel leave", "/duel spectate carol", "/duel spectate bob");
        c = told(carol);
        assertTrue(c.contains("You're not in a queue or match."), c);
        assertTrue(c.contains("That player is not in a match."), c);
        assertTrue(c.contains("Spectating match in pit"), c);
        assertAt(carol, 5, 65, 5);
    }
}

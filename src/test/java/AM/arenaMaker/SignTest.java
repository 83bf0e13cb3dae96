/*
 * Covers arena signs: host.sign places a sign as a player, a tick lets the plug-in rewrite it, and
 * lines reads back its four lines without colours. The tests cover each sign kind, refusals for
 * strangers and bad arenas, breaking with and without permission, and clicks on info, stats and
 * join signs.
 */
package AM.arenaMaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.junit.jupiter.api.Test;

class SignTest extends PluginTest {

    /**
     * All signs sit at y 64, z 20, so x alone picks one.
     */
    private String lines(int x) {
        Block b = host.world().getBlockAt(x, 64, 20);
        return ChatColor.stripColor(b.getLine(0) + "|" + b.getLine(1) + "|" + b.getLine(2) + "|" + b.getLine(3));
    }

    @Test
    void adminCreatesEachKindOfSign() {
        start();
        Player admin = host.join("admin", true);
        buildArena(admin, "pit");
        host.sign(admin, 1, 64, 20, "[arena]", "pit");
        host.sign(admin, 2, 64, 20, "[ARENA]", "pit", "info");
        host.sign(admin, 3, 64, 20, "[arena]", "pit", "stats");
        host.sign(admin, 4, 64, 20, "[arena]", "pit", "queue");
        host.tick(1);
        String said = told(admin);
        assertTrue(said.contains("Created join sign for pit"), said);
        assertTrue(said.contains("Created queue sign for pit"), said);
        assertEquals("[Arena]|pit|Available|Click to join", lines(1));
        assertEquals("[Arena Info]|pit|Custom Size|Available", lines(2));
        assertEquals("[Stats]|pit||Click for stats", lines(3));
        assertEquals("[Queue]|pit|Players: 0|Click to queue", lines(4));

        // Right-clicking the info sign prints arena details, and right-clicking the stats sign
        // prints the clicker's stats.
        host.hit(admin, Action.RIGHT_CLICK_BLOCK, 2, 64, 20);
        assertTrue(told(admin).contains("Arena: pit"));
        host.hit(admin, Action.RIGHT_CLICK_BLOCK, 3, 64, 20);
        assertTrue(told(admin).contains("Stats: admin"));
    }

    @Test
    void signsRefuseStrangersAndUnknownArenas() {
        start();
        Player admin = host.join("admin", true);
        Player guest = host.join("guest", false);
        buildArena(admin, "pit");
        // A guest, an unknown arena and an empty arena name are all refused. The unknown-arena
        // sign keeps its typed lines.
        host.sign(guest, 1, 64, 20, "[arena]", "pit");
        host.sign(admin, 2, 64, 20, "[arena]", "nowhere");
        host.sign(admin, 3, 64, 20, "[arena]", "");
        host.tick(1);
        assertTrue(told(guest).contains("No permission to create arena signs."));
        String said = told(admin);
        assertTrue(said.contains("Arena not found: nowhere"), said);
        assertTrue(said.contains("Specify arena name on line 2."), said);
        assertEquals("[arena]|nowhere||", lines(2));

        host.sign(admin, 4, 64, 20, "[arena]", "pit");
        host.tick(1);
        // Breaking needs permission too: the guest's attempt leaves the sign standing, and the
        // admin's removes it.
        host.breakBlock(guest, 4, 64, 20);
        assertTrue(told(guest).contains("No permission to break arena signs."));
        assertEquals(Material.OAK_SIGN, host.world().getBlockAt(4, 64, 20).getType());
        host.breakBlock(admin, 4, 64, 20);
        assertTrue(told(admin).contains("Arena sign removed."));
        assertEquals(Material.AIR, host.world().getBlockAt(4, 64, 20).getType());
    }

    @Test
    void joinSignQueuesAndQueueSignCountsThem() {
        start();
        Player admin = host.join("admin", true);
        Player bob = host.join("bob", false);
        buildArena(admin, "pit");
        host.sign(admin, 1, 64, 20, "[arena]", "pit", "join");
        host.sign(admin, 4, 64, 20, "[arena]", "pit", "queue");
        host.tick(1);
        // A right click on a join sign puts bob in the queue. The queue sign shows the new count
        // only after 100 ticks.
        host.hit(bob, Action.RIGHT_CLICK_BLOCK, 1, 64, 20);
        assertTrue(told(bob).contains("Joined queue for pit."));
        assertTrue(plugin().getQueueManager().isInQueue(bob.getUniqueId()));
        host.tick(100);
        assertEquals("[Queue]|pit|Players: 1|Click to queue", lines(4));
    }
}

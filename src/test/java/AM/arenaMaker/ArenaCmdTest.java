/*
 * Checks the /arena command end to end on a simulated server provided by PluginTest. Each test
 * starts the plugin, optionally alongside WorldEdit and WorldGuard, joins players, runs commands
 * and then asserts on the messages the player was told and on the stored arenas. The cases cover
 * creating and deleting arenas, setting locations, the WorldEdit and WorldGuard features, modes
 * and tab completion, the chat-and-click maker wizard, and bad input. The regions and arena
 * helpers read WorldGuard's region manager and the arena manager directly, so assertions can check
 * stored state as well as messages.
 */
package AM.arenaMaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.arena.Preset;
import AM.arenaMaker.game.GameMode;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.junit.jupiter.api.Test;

class ArenaCmdTest extends PluginTest {

    /**
     * Reaches the region manager through the same WorldGuard calls WGHook uses, so the test sees
     * the regions the plugin created.
     */
    private RegionManager regions() {
        return WorldGuard.getInstance().getPlatform().getRegionContainer()
                .get(BukkitAdapter.adapt(host.world()));
    }

    private Arena arena(String id) {
        return plugin().getArenaManager().get(id);
    }

    @Test
    void createsListsShowsAndDeletesArenas() {
        start("WorldGuard");
        Player a = host.join("alice", true);
        run(a, "/arena list");
        assertTrue(told(a).contains("No arenas created yet."));

        buildArena(a, "pit");
        // Creating Pit again fails because ids ignore case. box, given an unknown preset name, is
        // still created and falls back to CUSTOM.
        run(a, "/arena create Pit", "/arena create box nosuch", "/arena protect pit");
        String t = told(a);
        assertTrue(t.contains("Arena 'Pit' already exists."), t);
        assertTrue(t.contains("Created arena box."), t);
        assertEquals(Preset.CUSTOM, arena("box").getPreset());

        run(a, "/arena list", "/arena info pit", "/arena presets");
        t = told(a);
        assertTrue(t.contains("Arenas (2)"), t);
        assertTrue(t.contains(" ● box (Custom Size)"), t);
        // These are the details of the arena from buildArena, whose corners are 0, 64, 0 and 10,
        // 66, 10.
        assertTrue(t.contains(" Status: Enabled\n Complete: Yes"), t);
        assertTrue(t.contains(" Pos1: 0, 64, 0\n Pos2: 10, 66, 10"), t);
        assertTrue(t.contains(" Region: arena_pit"), t);
        assertTrue(t.contains(" SUMO - Sumo Ring (12x12)"), t);
        // The raw CUSTOM name appears nowhere: box shows its label, and the presets list leaves
        // CUSTOM out.
        assertFalse(t.contains("CUSTOM"), t);

        assertNotNull(regions().getRegion("arena_pit"));
        // Deleting with different case still finds pit and also removes its WorldGuard region.
        run(a, "/arena delete PIT");
        assertTrue(told(a).contains("Deleted arena PIT."));
        assertFalse(plugin().getArenaManager().exists("pit"));
        assertNull(regions().getRegion("arena_pit"));
        // After the restart, only box is loaded back from disk, which shows the delete was saved.
        host.restart();
        assertEquals(1, plugin().getArenaManager().count());
    }

    @Test
    void setsCornersSpawnsLobbyTogglesAndTeleports() {
        start();
        Player a = host.join("alice", true);
        run(a, "/arena create pit");
        host.tp(a, 3.5, 64.2, 3.5);
        // tp before any corner or spawn exists fails with the no-spawn message.
        run(a, "/arena tp pit", "/arena setpos pit 1");
        host.tp(a, 9.5, 70, 9.5);
        run(a, "/arena setpos pit 2", "/arena enable pit", "/arena tp pit");
        String t = told(a);
        assertTrue(t.contains("No spawn or center set."), t);
        assertTrue(t.contains("Set position 1 for pit."), t);
        assertTrue(t.contains("Arena setup incomplete."), t);
        assertTrue(t.contains("Teleported to pit."), t);
        // Enabling fails while the spawns are missing, so the arena stays disabled.
        assertFalse(arena("pit").isEnabled());
        // Corners snap to the block; tp without spawn goes to the center
        assertEquals(64.0, arena("pit").getPos1().getY());
        // Example: pos1 snaps from (3.5, 64.2, 3.5) to (3, 64, 3) and pos2 from (9.5, 70, 9.5) to
        // (9, 70, 9), so the center where tp lands is (6, 67, 6).
        assertEquals(6.0, a.getLocation().getX());
        assertEquals(67.0, a.getLocation().getY());

        host.tp(a, 4.5, 64, 4.5);
        run(a, "/arena setspawn pit 1");
        host.tp(a, 8.5, 64, 8.5);
        run(a, "/arena setspawn pit 2");
        host.tp(a, 20.5, 64, 20.5);
        run(a, "/arena setlobby pit", "/arena enable pit");
        t = told(a);
        assertTrue(t.contains("Set spawn 2 for pit."), t);
        assertTrue(t.contains("Set lobby for pit."), t);
        assertTrue(t.contains("Enabled arena pit."), t);
        assertTrue(arena("pit").isEnabled());
        // Spawns and the lobby keep the exact half-block position instead of snapping.
        assertEquals(4.5, arena("pit").getSpawn1().getX());
        assertEquals(20.5, arena("pit").getLobby().getX());

        run(a, "/arena tp pit", "/arena disable pit");
        // Once spawns are set, tp goes to spawn 1 at x 4.5 instead of the center.
        assertEquals(4.5, a.getLocation().getX());
        assertTrue(told(a).contains("Disabled arena pit."));
        assertFalse(arena("pit").isEnabled());
    }

    @Test
    void wandSelectAndProtectNeedWorldEditAndWorldGuard() {
        start();
        Player a = host.join("alice", true);
        run(a, "/arena create pit", "/arena wand", "/arena select pit",
                "/arena protect pit");
        String t = told(a);
        // Counts occurrences: splitting with limit -1 yields one more piece than there are
        // matches.
        assertEquals(2, t.split("WorldEdit not available.", -1).length - 1, t);
        assertTrue(t.contains("WorldGuard not available."), t);

        // The second start loads both hooks, and pit from the first start is still there.
        start("WorldEdit", "WorldGuard");
        a = host.join("alice", true);
        run(a, "/arena wand", "/arena select pit", "/arena protect pit");
        t = told(a);
        assertTrue(t.contains("Use the wand to select arena corners."), t);
        assertEquals(Material.WOODEN_AXE, a.getInventory().getItem(0).getType());
        assertTrue(t.contains("No WorldEdit selection. Use //wand first."), t);
        assertTrue(t.contains("Set positions first."), t);

        // The selection is given with its corners swapped, yet the arena and the region still get
        // min 0, 64, 0 and max 10, 66, 10.
        host.select(a, 10, 66, 10, 0, 64, 0);
        run(a, "/arena select pit", "/arena protect pit");
        t = told(a);
        assertTrue(t.contains("Applied selection to pit."), t);
        assertTrue(t.contains("Created region arena_pit."), t);
        assertEquals(0, arena("pit").getPos1().getBlockX());
        assertEquals(66, arena("pit").getPos2().getBlockY());
        assertEquals("arena_pit", arena("pit").getRegionId());
        var region = regions().getRegion("arena_pit");
        assertEquals(64, region.getMinimumPoint().getY());
        assertEquals(10, region.getMaximumPoint().getZ());
    }

    @Test
    void setsModeMobSpawnsHidesAndTabCompletes() {
        start();
        Player a = host.join("alice", true);
        run(a, "/arena create pit", "/arena create box");
        told(a);
        run(a, "/arena setmode pit waves");
        host.tp(a, 5, 64, 5);
        run(a, "/arena addmobspawn pit");
        host.tp(a, 6, 64, 6);
        run(a, "/arena addmobspawn pit");
        String t = told(a);
        assertTrue(t.contains("Set mode to Wave Survival for pit"), t);
        // The second addmobspawn is announced as number 2 and stored at index 1, with the x of the
        // second position.
        assertTrue(t.contains("Added mob spawn #2 to pit"), t);
        assertEquals(GameMode.WAVES, arena("pit").getGameMode());
        assertEquals(6.0, arena("pit").getMobSpawns().get(1).getX());

        run(a, "/arena clearmobspawns pit", "/arena hide");
        t = told(a);
        assertTrue(t.contains("Cleared all mob spawns from pit"), t);
        assertTrue(t.contains("Visualization hidden."), t);
        assertTrue(arena("pit").getMobSpawns().isEmpty());

        // Subcommand completion ignores the case of the typed prefix and keeps the subcommands'
        // listed order.
        assertEquals(List.of("setpos", "setspawn", "setlobby", "select", "setmode"),
                host.tab(a, "/arena SE"));
        assertEquals(List.of("pit"), host.tab(a, "/arena tp p"));
        assertEquals(List.of("<id>"), host.tab(a, "/arena create "));
        // The third argument of create completes to every preset, CUSTOM included.
        assertEquals(Preset.values().length, host.tab(a, "/arena create x ").size());
        assertEquals(List.of("1", "2"), host.tab(a, "/arena setspawn pit "));
        assertTrue(host.tab(a, "/arena setmode pit ").contains("KOTH"));
        // list takes no argument, so nothing is offered.
        assertTrue(host.tab(a, "/arena list x").isEmpty());
    }

    @Test
    void makerWizardBuildsEnablesAndProtectsAnArena() {
        start("WorldGuard");
        Player a = host.join("alice", true);
        Player bob = host.join("bob", false);
        // With taken already created, the first maker enters wizard mode and the second leaves it,
        // so the third starts it afresh.
        run(a, "/arena create taken", "/arena maker", "/arena maker");
        assertFalse(plugin().getMakerMode().isInMode(a));
        told(a);
        run(a, "/arena maker");
        assertTrue(told(a).contains("title: Arena Maker / Wizard mode active"));

        // Taken is rejected as an existing id whatever its case, Cave becomes the lower-cased
        // name, huge is not a preset, and Sumo is accepted.
        host.chat(a, "Taken");
        host.tick(1);
        host.chat(a, "Cave");
        host.tick(1);
        host.chat(a, "huge");
        host.tick(1);
        host.chat(a, "Sumo");
        host.tick(1);
        String t = told(a);
        assertTrue(t.contains("Arena exists. Try another name:"), t);
        assertTrue(t.contains("Name set: cave"), t);
        assertTrue(t.contains("Invalid preset. Try again:"), t);
        assertTrue(t.contains("Preset: Sumo Ring"), t);
        // Wizard prompts reach only the player using the wizard.
        assertTrue(bob.getTold().isEmpty(), bob.getTold()::toString);

        // Wrong button ignored, then corners and spawns in order
        host.hit(a, Action.RIGHT_CLICK_BLOCK, 5, 64, 5);
        assertFalse(told(a).contains("Position 1 set."));
        // Left and then right click set corners 1 and 2 from the clicked blocks. The next left and
        // right clicks set spawns 1 and 2 from where the player stands, so spawn 1 lands at x 2.5,
        // not 5.
        host.hit(a, Action.LEFT_CLICK_BLOCK, 0, 64, 0);
        host.hit(a, Action.RIGHT_CLICK_BLOCK, 10, 66, 10);
        host.tp(a, 2.5, 64, 2.5);
        host.hit(a, Action.LEFT_CLICK_BLOCK, 5, 64, 5);
        host.tp(a, 8.5, 64, 8.5);
        host.hit(a, Action.RIGHT_CLICK_BLOCK, 5, 64, 5);
        t = told(a);
        assertTrue(t.contains("Spawn 2 set."), t);
        assertTrue(t.contains("title: Arena Created! / cave"), t);
        assertTrue(t.contains("Arena cave is ready!"), t);

        Arena cave = arena("cave");
        assertEquals(Preset.SUMO, cave.getPreset());
        assertTrue(cave.isEnabled());
        assertEquals(10, cave.getPos2().getBlockX());
        assertEquals(2.5, cave.getSpawn1().getX());
        assertEquals(8.5, cave.getSpawn2().getX());
        // Finishing the wizard also protects the arena, because WorldGuard was started.
        assertEquals("arena_cave", cave.getRegionId());
        assertNotNull(regions().getRegion("arena_cave"));
        assertFalse(plugin().getMakerMode().isInMode(a));
    }

    @Test
    void rejectsConsoleMissingArgumentsAndUnknownArenas() {
        start();
        Player a = host.join("alice", true);
        host.server().dispatchCommand(host.server().getConsoleSender(), "arena list");
        assertTrue(host.server().getLog().contains("[Server] [Arena] Only players can use this."));

        run(a, "/arena", "/arena bogus");
        String t = told(a);
        // Both /arena and /arena bogus print the help, so the header appears twice and the split
        // gives three pieces.
        assertEquals(3, t.split("Arena Maker Commands", -1).length, t);

        run(a, "/arena setpos pit", "/arena delete nope", "/arena info nope",
                "/arena setmode pit");
        t = told(a);
        assertTrue(t.contains("Usage: /arena setpos <id> <1|2>"), t);
        assertTrue(t.contains("Arena 'nope' not found."), t);
        assertTrue(t.contains("Arena not found."), t);
        // setmode without a mode lists the modes in this order.
        assertTrue(t.contains("Modes: DUEL, FFA, WAVES, INFECTED, KOTH, TDM"), t);
        // None of the failed commands created an arena.
        assertEquals(0, plugin().getArenaManager().count());
    }
}

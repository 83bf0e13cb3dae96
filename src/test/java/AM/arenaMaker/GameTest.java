/*
 * Exercises wave-survival games through the /game commands, and the game, shop, points and wave
 * classes directly. Most tests start the plugin, build pit as alice, then drive a session from
 * waiting through countdown, waves and end. Along the way they advance ticks on the test host and
 * read chat, mob lists, inventories and the session's points and lives. The timing recurs
 * throughout: 100 ticks of countdown plus one to start, 100 ticks before each wave's mobs spawn,
 * and 100 ticks after an end before players are restored. The last two tests check name lookups
 * and wave scaling without a server.
 */
package AM.arenaMaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import AM.arenaMaker.arena.Preset;
import AM.arenaMaker.game.Difficulty;
import AM.arenaMaker.game.GameMode;
import AM.arenaMaker.game.GameSession;
import AM.arenaMaker.game.MobType;
import AM.arenaMaker.game.Wave;
import AM.arenaMaker.shop.ShopTier;

class GameTest extends PluginTest {

    /**
     * Starts the plugin with no companions and returns alice with pit already built, the setup
     * each test needs before it creates a game.
     */
    private Player admin() {
        start();
        Player a = host.join("alice", true);
        buildArena(a, "pit");
        return a;
    }

    private GameSession session(Player p) {
        return plugin().getGameManager().getPlayerSession(p.getUniqueId());
    }

    /**
     * Scans every inventory slot, skipping empty ones, for a stack of the given material.
     */
    private static boolean has(Player p, Material m) {
        return Arrays.stream(p.getInventory().getContents())
                .anyMatch(i -> i != null && i.getType() == m);
    }

    /** The open shop slot whose hidden last lore line is the item id. */
    private static int slot(Player p, String id) {
        // Relies on each shop item carrying its id as the last lore line. Colour codes are
        // stripped before comparing, and an id that no slot carries fails the test.
        var inv = p.getOpenInventory().getTopInventory();
        for (int i = 0; i < inv.getSize(); i++) {
            var item = inv.getItem(i);
            List<String> lore = item == null ? null : item.getItemMeta().getLore();
            if (lore != null && ChatColor.stripColor(lore.get(lore.size() - 1)).equals(id)) return i;
        }
        throw new AssertionError("no slot for " + id);
    }

    private static String lore(Player p, String id) {
        var item = p.getOpenInventory().getTopInventory().getItem(slot(p, id));
        return ChatColor.stripColor(String.join("\n", item.getItemMeta().getLore()));
    }

    @Test
    void gameCommandsManageAWaitingSession() {
        Player a = admin();
        run(a, "/arena create raw");
        Player bob = host.join("bob", false);
        host.give(bob, Material.GOLDEN_APPLE, 3);
        // bob lacks permission for create and stop, and join with no arena finds no waiting game,
        // so the reply opens and closes with permission refusals.
        run(bob, "/game create pit waves", "/game join", "/game stop");
        String t = told(bob);
        assertTrue(t.startsWith("[Arena] No permission.\n[Arena] No available games."), t);
        assertTrue(t.endsWith("No permission."), t);

        // nope does not exist; raw exists but was never built and so is not enabled; the easy game
        // is created; and a second create on pit fails because that arena already holds a session.
        run(a, "/game create nope waves", "/game create raw waves", "/game create pit waves easy",
                "/game create pit waves");
        t = told(a);
        assertTrue(t.contains("Arena not found.") && t.contains("Arena is not enabled."), t);
        assertTrue(t.contains("Created Wave Survival game in pit!\n[Arena] Difficulty: Easy"), t);
        assertTrue(t.endsWith("Failed to create game. Arena may be busy."), t);

        run(bob, "/game join pit", "/game join");
        t = told(bob);
        assertTrue(t.contains("Joined game in pit!") && t.endsWith("You're already in a game."), t);
        // Joining takes bob's golden apples away; leaving later gives them back.
        assertFalse(has(bob, Material.GOLDEN_APPLE));
        assertTrue(told(a).contains("bob joined! (2/4)"));

        run(bob, "/game difficulty hard", "/game list", "/game info", "/game modes", "/game points");
        t = told(bob);
        assertTrue(t.contains("Difficulty set to Hard"), t);
        // bob's switch to hard changes the shared lives to 2, which is why the value is read
        // through alice's session.
        assertEquals(2, session(a).getLives());
        assertTrue(t.contains(" pit (Wave Survival) - Waiting [2/4]"), t);
        assertTrue(t.contains("State: WAITING\n[Arena] Players: 2/4\n[Arena] Wave: 0"), t);
        assertTrue(t.contains(" WAVES - Wave Survival (1-4 players) [WAVES]"), t);
        assertTrue(t.contains(" DUEL - 1v1 Duel (2-2 players)\n"), t);
        assertTrue(t.contains("Points: 0\n[Arena] Kills: 0"), t);

        run(bob, "/game leave", "/game leave");
        t = told(bob);
        assertTrue(t.contains("Left the game.") && t.endsWith("You're not in a game."), t);
        assertTrue(has(bob, Material.GOLDEN_APPLE));
        assertTrue(told(a).contains("bob left the game."));

        run(a, "/game stop");
        assertTrue(told(a).contains("Game ended."));
        // After stop the session lingers for 100 ticks before the arena is freed and the list is
        // empty.
        host.tick(100);
        run(a, "/game list");
        assertTrue(told(a).contains("No active games."));
        assertFalse(plugin().getGameManager().isArenaBusy("pit"));
    }

    @Test
    void startCountsDownAndRunsScaledWavesWithKillPointsAndBonus() {
        Player a = admin();
        // The second start is refused while the first countdown runs.
        run(a, "/game create pit waves hard", "/game start", "/game start");
        host.tick(100);
        String t = told(a);
        assertTrue(t.contains("Game already started."), t);
        // Within 100 ticks the countdown shows 5 down to 1 but not GO!, which arrives on tick 101
        // together with wave 1.
        assertTrue(t.contains("title: 5 / Get ready!") && t.contains("title: 1 / Get ready!"), t);
        assertFalse(t.contains("GO!"), t);
        host.tick(1);
        t = told(a);
        assertTrue(t.contains("title: GO! / Wave Survival\n[Arena] Wave 1 starting!"), t);

        // Mobs spawn 100 ticks after the wave starts: there are none at 99 and four zombies at
        // 100.
        host.tick(99);
        assertTrue(host.mobs().isEmpty());
        host.tick(1);
        List<Mob> mobs = host.mobs();
        assertEquals(4, mobs.size());
        for (Mob m : mobs) {
            assertEquals(EntityType.ZOMBIE, m.getType());
            // Health and damage are the base value times the wave multiplier times the hard
            // factor: 20 × 1.1 × 1.4 and 2 × 1.05 × 1.3 for wave 1.
            assertEquals(20 * 1.1 * 1.4, m.getMaxHealth(), 1e-9);
            assertEquals(2 * 1.05 * 1.3, m.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getBaseValue(), 1e-9);
        }

        told(a);
        host.killMobs(a, 3);
        // Play starts at 500 points, and three kills at 8 each give 524.
        assertEquals(524, session(a).getPoints().getPoints(a.getUniqueId()));
        assertTrue(told(a).contains("actionbar: +8 points (Kill)"));
        host.killMobs(a, 1);
        // The fourth kill clears wave 1 and adds the 40-point bonus: 524 + 8 + 40 = 572.
        assertTrue(told(a).contains("Wave 1 complete! +40 bonus points"));
        run(a, "/game points");
        assertTrue(told(a).contains("Points: 572\n[Arena] Kills: 4"));

        // Wave 2 starts 100 ticks after wave 1 is cleared and spawns its five zombies 100 ticks
        // later, with health 20 × 1.2 × 1.4.
        host.tick(99);
        assertFalse(told(a).contains("Wave 2 starting!"));
        host.tick(1);
        assertTrue(told(a).contains("Wave 2 starting!"));
        host.tick(100);
        assertEquals(5, host.mobs().size());
        assertEquals(20 * 1.2 * 1.4, host.mobs().get(0).getMaxHealth(), 1e-9);
    }

    @Test
    void deathsSpendSharedLivesThenLastOutEndsAndRestores() {
        Player a = admin();
        host.give(a, Material.GOLDEN_APPLE, 2);
        Player bob = host.join("bob", false);
        run(a, "/game create pit waves extreme");
        run(bob, "/game join pit");
        run(a, "/game start");
        // The 201 ticks cover the 101-tick countdown and the 100 ticks until wave 1 spawns.
        host.tick(201);
        told(a);
        told(bob);

        // On extreme one death leaves the shared lives at 0; bob respawns 60 ticks later at x 2.0.
        host.die(bob, null);
        assertTrue(told(a).contains("bob died! Lives: 0"));
        host.tick(60);
        assertTrue(told(bob).contains("title: Respawned! / 0 lives left"));
        assertEquals(2.0, bob.getLocation().getX());
        // With no lives left, the next death takes bob out, but the game stays active while alice
        // lives.
        host.die(bob, null);
        assertTrue(told(a).contains("bob is out!"));
        assertFalse(session(a).isAlive(bob.getUniqueId()));
        assertEquals(GameSession.State.ACTIVE, session(a).getState());

        // The last player out ends the game: a summary is sent, mobs are removed, both players get
        // the victory reward and bob's stats gain a win.
        host.die(a, null);
        String t = told(a);
        assertTrue(t.contains("alice is out!\ntitle: Game Over! / Wave 1"), t);
        assertTrue(t.contains("Game Summary\n[Arena] Waves: 1\n[Arena] Your Kills: 0"), t);
        assertTrue(t.contains("Top Killer: Nobody (0)"), t);
        assertTrue(t.endsWith("Victory Reward: +50 XP"), t);
        assertTrue(told(bob).contains("Victory Reward: +50 XP"));
        assertEquals(1, plugin().getStatsManager().get(bob.getUniqueId()).getWins());
        assertTrue(host.mobs().isEmpty());

        // The restore runs 100 ticks after the end, returning alice's golden apples and moving her
        // to x 8.0.
        host.tick(99);
        assertFalse(has(a, Material.GOLDEN_APPLE));
        host.tick(1);
        assertTrue(has(a, Material.GOLDEN_APPLE));
        assertEquals(8.0, a.getLocation().getX());
        assertFalse(plugin().getGameManager().isInGame(bob.getUniqueId()));
    }

    @Test
    void aStoppedOrEmptiedGameRunsNoFurther() {
        Player a = admin();
        run(a, "/game create pit waves", "/game start");
        // Stopping 30 ticks into the countdown cancels it: there is no GO! and no mob even 200
        // ticks later.
        host.tick(30);
        run(a, "/game stop");
        host.tick(200);
        String t = told(a);
        assertTrue(t.contains("Game ended."), t);
        assertFalse(t.contains("GO!"), t);
        assertTrue(host.mobs().isEmpty());

        run(a, "/game create pit waves", "/game start");
        host.tick(101);
        assertTrue(told(a).contains("Wave 1 starting!"));
        // Stopping after wave 1 starts but before its mobs spawn leaves none.
        run(a, "/game stop");
        host.tick(200);
        assertTrue(host.mobs().isEmpty());

        run(a, "/game create pit waves nightmare", "/game start");
        host.tick(101);
        told(a);
        // alice is the only player, so her death ends the game; the stop after it sends no second
        // reward.
        host.die(a, null);
        run(a, "/game stop");
        assertEquals(1, told(a).split("Victory Reward", -1).length - 1);
        // Each of the three ended games counted as a win for alice.
        assertEquals(3, plugin().getStatsManager().get(a.getUniqueId()).getWins());

        host.tick(100);
        run(a, "/game create pit waves", "/game start");
        host.tick(30);
        // Leaving during the countdown empties the session, which returns to WAITING without
        // spawning mobs.
        run(a, "/game leave");
        host.tick(200);
        assertEquals(GameSession.State.WAITING, plugin().getGameManager().getArenaSession("pit").getState());
        assertTrue(host.mobs().isEmpty());
    }

    @Test
    void shopSellsForPointsAndRefusesLockedLimitedOrUnaffordable() throws Exception {
        // shops.yml is written before start so the plugin loads it. wooden_sword is given by name,
        // cost, limit and item stack; iron_sword only by tier and a lower-case material name.
        var yml = new YamlConfiguration();
        String w = "shops.default.items.wooden_sword.";
        yml.set(w + "name", "Wooden Sword");
        yml.set(w + "cost", 50);
        yml.set(w + "max-purchases", 1);
        yml.set(w + "item", new ItemStack(Material.WOODEN_SWORD));
        yml.set("shops.default.items.iron_sword.tier", "BASIC");
        yml.set("shops.default.items.iron_sword.material", "iron_sword");
        yml.save(new File(dir.toFile(), "plugins/ArenaMaker/shops.yml"));
        start();
        Player a = host.join("alice", true);
        // The lower-case material string resolves to IRON_SWORD.
        assertEquals(Material.IRON_SWORD, plugin().getShopManager().getDefault().getItem("iron_sword").getMaterial());
        buildArena(a, "pit");
        run(a, "/game shop");
        assertTrue(told(a).contains("You're not in a game."));

        run(a, "/game create pit waves", "/game shop");
        assertTrue(told(a).endsWith("opened: Wave Shop"));
        // Before the game starts alice holds fewer than 50 points, so the 50-point sword is
        // refused.
        host.click(a, slot(a, "wooden_sword"), ClickType.LEFT);
        assertTrue(told(a).contains("Not enough points! Need 50."));

        run(a, "/game start");
        host.tick(101);
        run(a, "/game shop");
        told(a);
        // The shop is reopened after the start, when alice has 500 points, and the first purchase
        // succeeds.
        host.click(a, slot(a, "wooden_sword"), ClickType.LEFT);
        assertTrue(told(a).contains("Purchased Wooden Sword!"));
        assertTrue(has(a, Material.WOODEN_SWORD));
        host.click(a, slot(a, "wooden_sword"), ClickType.LEFT);
        // A second wooden sword hits the limit of 1, and iron_sword's BASIC tier stays locked on
        // wave 1 until wave 3.
        host.click(a, slot(a, "iron_sword"), ClickType.LEFT);
        String t = told(a);
        assertTrue(t.contains("Max purchases reached for this item."), t);
        assertTrue(t.endsWith("Unlocks at wave 3."), t);
        // 500 - 50 leaves 450; neither refused click cost anything.
        assertEquals(450, session(a).getPoints().getPoints(a.getUniqueId()));
    }

    @Test
    void shopPricesScaleByDifficultyAndTiersUnlockByWave() {
        Player a = admin();
        run(a, "/game create pit waves hard", "/game shop");
        // On hard the wooden sword costs 60 and the bow 180. While the game is still waiting alice
        // cannot pay for the bow, and iron_sword shows its wave 3 unlock.
        assertTrue(lore(a, "wooden_sword").contains("Cost: 60 points"));
        assertTrue(lore(a, "bow").contains("Cost: 180 points\n\n✖ Not enough points"));
        assertTrue(lore(a, "iron_sword").contains("✖ Unlocks at Wave 3"));
        // Slot 40 holds an info item whose second lore line names the current tier.
        var info = a.getOpenInventory().getTopInventory().getItem(40).getItemMeta();
        assertEquals("Tier: Starter", ChatColor.stripColor(info.getLore().get(1)));

        // Each tier unlocks exactly at its own wave and not one wave earlier, and is the highest
        // unlocked tier at that wave. Wave 6 still gives BASIC and wave 99 gives ULTIMATE.
        for (ShopTier tier : ShopTier.values()) {
            assertTrue(tier.isUnlocked(tier.getWaveUnlock()));
            assertFalse(tier.isUnlocked(tier.getWaveUnlock() - 1));
            assertEquals(tier, ShopTier.getHighestUnlocked(tier.getWaveUnlock()));
        }
        assertEquals(ShopTier.BASIC, ShopTier.getHighestUnlocked(6));
        assertEquals(ShopTier.ULTIMATE, ShopTier.getHighestUnlocked(99));
    }

    @Test
    void pointsNeverGoNegative() {
        Player a = admin();
        run(a, "/game create pit waves", "/game start");
        host.tick(101);
        var points = session(a).getPoints();
        // Removing more than the balance fails and takes nothing; removing exactly the balance
        // succeeds and leaves 0.
        assertFalse(points.removePoints(a, 501));
        assertEquals(500, points.getPoints(a.getUniqueId()));
        assertTrue(points.removePoints(a, 500));
        assertFalse(points.removePoints(a, 1));
        assertEquals(0, points.getPoints(a.getUniqueId()));
        // The total keeps the 500 earned; spending lowers only the current balance.
        assertEquals(500, points.getTotalPoints(a.getUniqueId()));
    }

    @Test
    void unknownNamesFallBack() {
        // Unknown names fall back to one default per type (NORMAL, DUEL, ZOMBIE, STARTER), except
        // Preset, which returns null; hArd shows that the lookup ignores case.
        assertEquals(Difficulty.NORMAL, Difficulty.fromName("brutal"));
        assertEquals(Difficulty.HARD, Difficulty.fromName("hArd"));
        assertEquals(GameMode.DUEL, GameMode.fromName("wavez"));
        assertEquals(GameMode.WAVES, GameMode.fromName("waves"));
        assertEquals(MobType.ZOMBIE, MobType.fromName("blob"));
        assertEquals(MobType.WITCH, MobType.fromName("witch"));
        assertNull(Preset.fromName("huge"));
        assertEquals(Preset.SUMO, Preset.fromName("sumo"));
        assertEquals(ShopTier.STARTER, ShopTier.fromName("mythic"));
        assertEquals(ShopTier.ELITE, ShopTier.fromName("elite"));
    }

    @Test
    void wavesScaleByNumberAndSparseSectionsLoadAsDefaults() {
        // Default waves grow with the wave number: wave 2 has 5 zombies, wave 6 adds skeletons and
        // spiders, and wave 20 brings all seven types.
        assertEquals(Map.of(MobType.ZOMBIE, 5), Wave.createDefault(2).getMobs());
        assertEquals(Map.of(MobType.ZOMBIE, 9, MobType.SKELETON, 4, MobType.SPIDER, 3),
                Wave.createDefault(6).getMobs());
        Wave w20 = Wave.createDefault(20);
        assertEquals(Map.of(MobType.ZOMBIE, 23, MobType.SKELETON, 11, MobType.SPIDER, 7,
                MobType.CREEPER, 5, MobType.WITCH, 2, MobType.VINDICATOR, 2,
                MobType.RAVAGER, 1), w20.getMobs());
        // At wave 20 health is 3.0 and damage 2.0, matching 1 + 0.1 × 20 and 1 + 0.05 × 20, and
        // the bonus is 50 × 20 = 1000.
        assertEquals(3.0, w20.getHealthMult(), 1e-9);
        assertEquals(2.0, w20.getDamageMult(), 1e-9);
        assertEquals(1000, w20.getBonusPoints());
        assertEquals(5, w20.getDelaySeconds());

        var section = new YamlConfiguration();
        // An empty section yields no mobs rather than the default mix, while the multipliers, the
        // 200 bonus and the 5-second delay fall back to the wave-4 defaults.
        Wave sparse = Wave.load(4, section);
        Wave def = new Wave(4);
        assertTrue(sparse.getMobs().isEmpty());
        assertEquals(def.getHealthMult(), sparse.getHealthMult());
        assertEquals(def.getDamageMult(), sparse.getDamageMult());
        assertEquals(200, sparse.getBonusPoints());
        assertEquals(5, sparse.getDelaySeconds());

        section.set("mobs.skeleton", 2);
        // blob is not a mob type and loads as ZOMBIE. A set delay overrides the default, and the
        // unset health multiplier stays at 1.4 for wave 4.
        section.set("mobs.blob", 3);
        section.set("delay", 1);
        Wave set = Wave.load(4, section);
        assertEquals(Map.of(MobType.SKELETON, 2, MobType.ZOMBIE, 3), set.getMobs());
        assertEquals(1, set.getDelaySeconds());
        assertEquals(1.4, set.getHealthMult(), 1e-9);
    }
}

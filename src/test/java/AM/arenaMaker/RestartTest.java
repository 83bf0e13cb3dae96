/*
 * Checks persistence across a plug-in restart. The first test gives an arena, its rules, a kit, a
 * shop item and player stats new values, turns them into strings with the describe helpers,
 * restarts, and compares the same strings from the reloaded objects. The helpers decide which
 * fields count as persisted, so a newly saved field needs adding there to be covered. The second
 * test covers a location in a world the server does not have.
 */
package AM.arenaMaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.arena.ArenaRules;
import AM.arenaMaker.data.PlayerStats;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.shop.ShopItem;

import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class RestartTest extends PluginTest {

    /**
     * The lobby's yaw and pitch are appended as one extra token so rotation is compared too; yaw
     * 90 and pitch 10 give "90.010.0".
     */
    private static String describe(Arena a) {
        ArenaRules r = a.getRules();
        return String.join(" ", a.getName(), a.getPreset().name(), a.getGameMode().name(), "" + a.isEnabled(),
                "" + a.getPos1(), "" + a.getPos2(), "" + a.getSpawn1(), "" + a.getSpawn2(), "" + a.getLobby(),
                "" + a.getLobby().getYaw() + a.getLobby().getPitch(), a.getRegionId(), "" + a.getMobSpawns(), a.getShopId(),
                "" + a.getMinPlayers(), "" + a.getMaxPlayers(),
                "" + r.isPvpEnabled(), "" + r.isHungerEnabled(), "" + r.isFallDamage(), "" + r.isRegenEnabled(),
                "" + r.isKeepInventory(), "" + r.isAllowFlight(), "" + r.isAllowPearls(), "" + r.isAllowPotions(),
                "" + r.isAllowBows(), "" + r.getMaxDuration(), "" + r.getMinWager(), "" + r.getMaxWager(),
                r.getDefaultKit(), r.getWinReward());
    }

    private static String describe(PlayerStats s) {
        // All counters and money amounts go into a double array so they share one number format.
        return Arrays.toString(new double[] {s.getWins(), s.getLosses(), s.getDraws(), s.getStreak(),
            s.getBestStreak(), s.getEarnings(), s.getWagered(), s.getKills(), s.getDeaths()});
    }

    private static String describe(Kit k) {
        // Null item and armour slots are skipped. Each effect's type, duration and amplifier run
        // together, so SPEED for 200 ticks at amplifier 1 reads "SPEED2001".
        StringBuilder sb = new StringBuilder(k.getName() + " " + k.getIconItem().getType());
        for (ItemStack[] stacks : List.of(k.getItems(), k.getArmor())) {
            for (ItemStack i : stacks) {
                if (i != null) sb.append(" ").append(i.getType()).append("x").append(i.getAmount())
                        .append(i.getItemMeta().getDisplayName()).append(i.getItemMeta().getLore());
            }
        }
        for (PotionEffect e : k.getEffects()) {
            sb.append(" ").append(e.getType().getName()).append(e.getDuration()).append(e.getAmplifier());
        }
        return sb.toString();
    }

    @Test
    void arenasKitsShopsStatsAndSignsSurviveARestart() {
        // WorldGuard is started so that "/arena protect" can give the arena a region, expected
        // later as arena_pit.
        start("WorldGuard");
        Player admin = host.join("admin", true);
        buildArena(admin, "pit");
        admin.teleport(new Location(host.world(), 4.5, 65, 4.5, 90f, 10f));
        run(admin, "/arena setlobby pit", "/arena addmobspawn pit", "/arena protect pit",
                "/arena setmode pit waves", "/arena shop create vip");
        Arena arena = plugin().getArenaManager().get("pit");
        // These values are set on the loaded object rather than by command, so the test relies on
        // in-memory state reaching disk across the restart.
        arena.setName("The Pit");
        arena.setShopId("vip");
        arena.setMinPlayers(3);
        arena.setMaxPlayers(5);
        ArenaRules r = arena.getRules();
        r.setPvpEnabled(false);
        r.setHungerEnabled(true);
        r.setFallDamage(false);
        r.setRegenEnabled(false);
        r.setKeepInventory(false);
        r.setAllowFlight(true);
        r.setAllowPearls(false);
        r.setAllowPotions(false);
        r.setAllowBows(false);
        r.setMaxDuration(120);
        r.setMinWager(5);
        r.setMaxWager(50);
        r.setDefaultKit("archer");
        r.setWinReward("streak");
        run(admin, "/arena disable pit");

        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        ItemMeta meta = sword.getItemMeta();
        meta.setDisplayName(ChatColor.AQUA + "Edge");
        meta.setLore(List.of("sharp", "old"));
        sword.setItemMeta(meta);
        admin.getInventory().setItemInMainHand(sword);
        host.give(admin, Material.ARROW, 16);
        // Bukkit orders armour as boots, leggings, chestplate, helmet, so this fills only the
        // chestplate.
        admin.getInventory().setArmorContents(new ItemStack[] {null, null, new ItemStack(Material.IRON_CHESTPLATE), null});
        run(admin, "/kit create pvp", "/kit seticon pvp bow", "/kit rename pvp Sword Play");
        Kit kit = plugin().getKitManager().get("pvp");
        // The snapshot later contains SPEED2001, so the test expects adding to this list to change
        // the kit.
        kit.getEffects().add(new PotionEffect(PotionEffectType.SPEED, 200, 1));

        ShopItem item = new ShopItem("edge");
        item.setItem(sword);
        item.setCost(70);
        plugin().getShopManager().get("vip").addItem(item);

        PlayerStats stats = plugin().getStatsManager().get(admin.getUniqueId());
        stats.addWin();
        stats.addLoss();
        stats.addWin();
        stats.addDraw();
        stats.addEarnings(12.5);
        stats.addWagered(40);
        stats.addKill();
        stats.addDeath();
        host.sign(admin, 1, 64, 20, "[arena]", "pit", "queue");
        // One tick lets the plug-in process the new queue sign.
        host.tick(1);

        String arenaBefore = describe(arena);
        String kitBefore = describe(kit);
        String statsBefore = describe(stats);
        host.restart();

        assertEquals(arenaBefore, describe(plugin().getArenaManager().get("pit")));
        assertEquals(kitBefore, describe(plugin().getKitManager().get("pvp")));
        assertEquals(statsBefore, describe(plugin().getStatsManager().get(admin.getUniqueId())));
        // Pinning concrete tokens keeps the before/after comparison from passing on an empty or
        // trivial string. The colour code in the sword's display name must survive, for example.
        assertTrue(kitBefore.contains("DIAMOND_SWORDx1§bEdge[sharp, old] ARROWx16") && kitBefore.contains("SPEED2001"),
                kitBefore);
        assertTrue(arenaBefore.startsWith("The Pit CUSTOM WAVES false") && arenaBefore.contains("90.010.0 arena_pit"),
                arenaBefore);
        ShopItem loaded = plugin().getShopManager().get("vip").getItem("edge");
        assertEquals(70, loaded.getCost());
        assertEquals("§bEdge", loaded.getItem().getItemMeta().getDisplayName());
        // Exactly one mace in the default shop checks that the restart does not add the default
        // items again.
        assertEquals(1, plugin().getShopManager().get("default").getItems().stream()
                .filter(i -> i.getId().equals("mace")).count());

        Player bob = host.join("bob", false);
        run(admin, "/arena enable pit");
        run(bob, "/duel queue pit");
        // After re-enabling pit, bob queues, and 100 ticks later the sign loaded from disk shows
        // one queued player.
        host.tick(100);
        assertEquals("§bPlayers: 1", host.world().getBlockAt(1, 64, 20).getLine(2));
    }

    @Test
    void aLocationInAnUnloadedWorldLoadsAsNull() {
        start();
        Player admin = host.join("admin", true);
        buildArena(admin, "pit");
        // The lobby points at a world the server never loaded, so after the restart it comes back
        // null.
        plugin().getArenaManager().get("pit").setLobby(new Location(new org.bukkit.World("nether"), 1, 2, 3));
        host.restart();
        Arena arena = plugin().getArenaManager().get("pit");
        assertNull(arena.getLobby());
        // The arena still counts as complete without a lobby.
        assertTrue(arena.isComplete());
    }
}

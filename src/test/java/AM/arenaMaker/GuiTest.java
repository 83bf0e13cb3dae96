/*
 * Drives the plug-in's inventory menus end to end. Each test opens a menu by command or through
 * the menu manager, clicks raw slot numbers through the host, then checks the open view's title,
 * the model objects the click changed and the lines the player was told. A click often replaces
 * the open view, so each slot number refers to whatever screen the previous click left open.
 * Moving an item in a menu layout therefore means updating the numbers here. told drains the
 * player's message log, so each check sees only messages since the previous drain.
 */
package AM.arenaMaker;

import static org.bukkit.event.inventory.ClickType.LEFT;
import static org.bukkit.event.inventory.ClickType.RIGHT;
import static org.bukkit.event.inventory.ClickType.SHIFT_LEFT;
import static org.bukkit.event.inventory.ClickType.SHIFT_RIGHT;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.arena.Preset;
import AM.arenaMaker.game.GameMode;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.shop.Shop;
import AM.arenaMaker.shop.ShopItem;
import AM.arenaMaker.shop.ShopTier;

class GuiTest extends PluginTest {

    /**
     * Clicks the slots in the given order with one click type. The list can walk through several
     * screens, for example 10, 0, 34 opens the arena list, picks pit, then copies it. The test
     * fails at the first slot the host reports as not handled.
     */
    private void click(Player p, ClickType type, int... slots) {
        for (int slot : slots) assertTrue(host.click(p, slot, type));
    }

    /**
     * Returns null when no view is open, which is how the tests confirm that a click closed the
     * menu. Colour codes are stripped so titles compare as plain text.
     */
    private static String title(Player p) {
        var view = p.getOpenInventory();
        return view == null ? null : ChatColor.stripColor(view.getTitle());
    }

    /** The slot of the open GUI whose item name contains the text, or -1. */
    private static int slotOf(Player p, String text) {
        // Only the top (menu) inventory is scanned, in slot order, and the first name containing
        // the text wins.
        var top = p.getOpenInventory().getTopInventory();
        for (int i = 0; i < top.getSize(); i++) {
            ItemStack it = top.getItem(i);
            if (it != null && it.getItemMeta().getDisplayName().contains(text)) return i;
        }
        return -1;
    }

    /**
     * Covers the admin menu, the arena list, every action on the edit screen, copy with two-step
     * delete, and the settings screen for player limits.
     */
    @Test
    void arenaListEditAndSettingsScreens() {
        start();
        Player admin = host.join("admin", true);
        buildArena(admin, "pit");
        Arena pit = plugin().getArenaManager().get("pit");
        run(admin, "/arena gui");
        // The host records each opened menu as a told line of the form "opened: <title>".
        assertTrue(told(admin).contains("opened: Arena Admin"));
        // An empty menu slot (0) and the admin's own slot 10 (raw 46) run nothing and stay cancelled.
        admin.getInventory().setItem(10, new ItemStack(Material.DIAMOND));
        // These events are fired directly instead of through click, because click asserts that the
        // host handled the slot and these slots are meant to do nothing.
        for (int raw : new int[] {0, 46}) {
            var e = new InventoryClickEvent(admin.getOpenInventory(), raw, LEFT);
            host.server().getPluginManager().callEvent(e);
            assertTrue(e.isCancelled());
        }
        assertEquals("Arena Admin", title(admin));
        // Slot 10 of the main menu opens the arena list, where slot 0 holds the only arena, pit.
        click(admin, LEFT, 10);
        assertEquals("Manage Arenas", title(admin));
        // One arena fits in a four-row (36-slot) list.
        assertEquals(36, admin.getOpenInventory().getTopInventory().getSize());
        click(admin, LEFT, 0);
        assertEquals("Edit Arena: pit", title(admin));

        // buildArena left pit enabled, so this first click on slot 10 toggles it off.
        click(admin, LEFT, 10);
        assertFalse(pit.isEnabled());
        // Slots 12, 14 and 16 each store the admin's current location, so after moving to z 4 all
        // three points read z 4.
        host.tp(admin, 3, 64, 4);
        click(admin, LEFT, 12, 14, 16);
        assertEquals(4, pit.getSpawn1().getZ());
        assertEquals(4, pit.getSpawn2().getZ());
        assertEquals(4, pit.getLobby().getZ());
        // A single click each on slots 19 and 21 moves the preset and game mode from buildArena's
        // values to SMALL and FFA.
        click(admin, LEFT, 19, 21);
        assertEquals(Preset.SMALL, pit.getPreset());
        assertEquals(GameMode.FFA, pit.getGameMode());
        // Each left click on 23 adds a mob spawn, giving two after two clicks. A shift-left click
        // on the same slot clears them all.
        click(admin, LEFT, 23, 23);
        assertEquals(2, pit.getMobSpawns().size());
        click(admin, SHIFT_LEFT, 23);
        assertTrue(pit.getMobSpawns().isEmpty());
        String t = told(admin);
        assertTrue(t.contains("Spawn 1 set!") && t.contains("Lobby set!"), t);
        assertTrue(t.contains("Total: 2") && t.contains("Mob spawns cleared!"), t);

        // Moving away first gives the teleport a visible effect. Slot 32 closes the menu and puts
        // the admin back at x 3, where the spawns and lobby were set above.
        host.tp(admin, 50, 70, 50);
        click(admin, LEFT, 32);
        assertNull(admin.getOpenInventory());
        assertEquals(3, admin.getLocation().getX());
        assertTrue(told(admin).contains("Teleported to pit"));

        run(admin, "/arena gui");
        // Slot 34 copies the arena. The copy gets the id pit_copy, keeps the preset and mode, and
        // its edit screen opens under the name "pit Copy".
        click(admin, LEFT, 10, 0, 34);
        Arena copy = plugin().getArenaManager().get("pit_copy");
        assertEquals(Preset.SMALL, copy.getPreset());
        assertEquals(GameMode.FFA, copy.getGameMode());
        assertEquals("Edit Arena: pit Copy", title(admin));
        // Deletion takes two clicks: a plain left click on 49 only warns, and the shift-left click
        // deletes and returns to the arena list.
        click(admin, LEFT, 49);
        assertTrue(told(admin).contains("Shift-click to confirm deletion!"));
        assertNotNull(plugin().getArenaManager().get("pit_copy"));
        click(admin, SHIFT_LEFT, 49);
        assertNull(plugin().getArenaManager().get("pit_copy"));
        assertEquals("Manage Arenas", title(admin));

        // A right click on an arena in the list opens its settings screen, not the edit screen.
        click(admin, RIGHT, 0);
        assertEquals("Arena Settings: pit", title(admin));
        // The repeated right clicks push a limit as far as the screen allows. The expected values
        // therefore depend on the settings screen's clamping, not only on the number of clicks.
        for (int i = 0; i < 8; i++) click(admin, RIGHT, 12);
        click(admin, LEFT, 10);
        assertEquals(2, pit.getMaxPlayers());
        assertEquals(2, pit.getMinPlayers());
        click(admin, RIGHT, 10, 10);
        click(admin, LEFT, 12);
        assertEquals(1, pit.getMinPlayers());
        assertEquals(3, pit.getMaxPlayers());
        // Slot 44 returns from settings to the edit screen. Slot 53 leads back further, and slot
        // 31 on that screen only replies with the create command's usage.
        click(admin, LEFT, 44);
        assertEquals("Edit Arena: pit", title(admin));
        click(admin, LEFT, 53);
        click(admin, LEFT, 31);
        assertTrue(told(admin).contains("Use: /arena create <name>"));
    }

    /**
     * Covers the kit editor, the shop editor, the item editor (cost, tier, limit, type, material),
     * assigning a shop to an arena, and deleting a shop.
     */
    @Test
    void kitAndShopScreens() {
        start();
        Player admin = host.join("admin", true);
        // Kits are created from the current inventory, so the admin needs something to save.
        host.give(admin, Material.COBWEB, 3);
        run(admin, "/kit create warrior", "/arena create pit");
        Kit kit = plugin().getKitManager().get("warrior");
        run(admin, "/arena gui");
        // Main menu slot 12 opens the kit list, and slot 0 there is the only kit.
        click(admin, LEFT, 12, 0);
        assertEquals("Edit Kit: warrior", title(admin));
        admin.getInventory().clear();
        host.give(admin, Material.IRON_SWORD, 1);
        // Slot 19 saves the inventory as the kit's items. The amount is changed afterwards and the
        // kit still reads 1, which shows the kit does not hold the player's live stacks.
        click(admin, LEFT, 19);
        admin.getInventory().getItem(0).setAmount(5);
        assertEquals(Material.IRON_SWORD, kit.getItems()[0].getType());
        assertEquals(1, kit.getItems()[0].getAmount());
        host.hold(admin, Material.IRON_AXE, 1);
        // Slot 21 takes the held item as the icon, and the menu redraws slot 21 with it.
        click(admin, LEFT, 21);
        assertEquals(Material.IRON_AXE, kit.getIconItem().getType());
        assertEquals(Material.IRON_AXE,
                admin.getOpenInventory().getTopInventory().getItem(21).getType());
        admin.getInventory().clear();
        host.give(admin, Material.COBWEB, 1);
        // Slot 23 applies the kit. The cobweb is gone and slot 1 is empty, so applying replaces
        // the inventory rather than adding to it.
        click(admin, LEFT, 23);
        assertEquals(Material.IRON_SWORD, admin.getInventory().getItem(0).getType());
        assertNull(admin.getInventory().getItem(1));
        // Kit deletion uses the same two-step confirm as arenas, this time on slot 40.
        click(admin, LEFT, 40);
        assertNotNull(plugin().getKitManager().get("warrior"));
        click(admin, SHIFT_LEFT, 40);
        assertNull(plugin().getKitManager().get("warrior"));
        assertEquals("Manage Kits", title(admin));
        String t = told(admin);
        assertTrue(t.contains("Kit items updated!") && t.contains("Kit icon updated!"), t);
        assertTrue(t.contains("Kit applied!") && t.contains("Kit deleted!"), t);
        assertTrue(t.contains("Shift-click to confirm deletion!"), t);

        run(admin, "/arena shop create vip");
        Shop vip = plugin().getShopManager().get("vip");
        // From the kit list, 35 returns to the main menu and 14 opens the shop list.
        click(admin, LEFT, 35, 14);
        assertEquals("Manage Shops", title(admin));
        // Shop positions depend on list order, so the shop is located by name.
        click(admin, LEFT, slotOf(admin, "vip"));
        assertEquals("Edit Shop: vip", title(admin));
        host.hold(admin, Material.DIAMOND_SWORD, 1);
        // Slot 37 adds the held item to the shop, named after its material, with a starting cost
        // of 100.
        click(admin, LEFT, 37);
        ShopItem item = vip.getItems().iterator().next();
        assertEquals("Diamond Sword", item.getName());
        assertEquals(100, item.getCost());
        // The new item sits at slot 0. After a right click its tier still reads BASIC, and a left
        // click opens its editor.
        click(admin, RIGHT, 0);
        assertEquals(ShopTier.BASIC, item.getTier());
        click(admin, LEFT, 0);
        assertEquals("Edit Item: Diamond Sword", title(admin));
        // Cost steps on slot 19 follow 100 → 110 → 100 → 200 → 0. Left adds 10, right takes 10,
        // and shift-left adds 100. Three shift-rights from 200 end at 0 instead of −100, so cost
        // stops at zero.
        click(admin, LEFT, 19);
        assertEquals(110, item.getCost());
        click(admin, RIGHT, 19);
        click(admin, SHIFT_LEFT, 19);
        assertEquals(200, item.getCost());
        click(admin, SHIFT_RIGHT, 19, 19, 19);
        assertEquals(0, item.getCost());
        // The tier picker lays tiers out from slot 10 in enum order, so slot 10 plus ELITE's
        // ordinal picks ELITE and returns to the item editor.
        click(admin, LEFT, 21);
        assertEquals("Select Tier", title(admin));
        click(admin, LEFT, 10 + ShopTier.ELITE.ordinal());
        assertEquals(ShopTier.ELITE, item.getTier());
        assertEquals("Edit Item: Diamond Sword", title(admin));
        // Two left clicks on slot 23 take max purchases to 1. A shift-left followed by a right
        // then leaves it at −1.
        click(admin, LEFT, 23, 23);
        assertEquals(1, item.getMaxPurchases());
        click(admin, SHIFT_LEFT, 23);
        click(admin, RIGHT, 23);
        assertEquals(-1, item.getMaxPurchases());
        // Slot 29 switches the item type to UPGRADE, and slot 31 copies the held item's material.
        click(admin, LEFT, 29);
        assertEquals(ShopItem.Type.UPGRADE, item.getType());
        host.hold(admin, Material.GOLDEN_APPLE, 2);
        click(admin, LEFT, 31);
        assertEquals(Material.GOLDEN_APPLE, item.getMaterial());
        // Slot 44 returns to the shop editor, where a shift-left click on slot 0 removes the item
        // at once.
        click(admin, LEFT, 44);
        click(admin, SHIFT_LEFT, 0);
        assertTrue(vip.getItems().isEmpty());
        t = told(admin);
        assertTrue(t.contains("Item added!") && t.contains("Tier set to Elite"), t);
        assertTrue(t.contains("Item updated!") && t.contains("Item removed!"), t);

        // These clicks go back to the main menu, open the arena list, pick pit, and take slot 30
        // to the shop picker. Picking vip stores its id on the arena.
        click(admin, LEFT, 44, 35, 10, 0, 30);
        assertEquals("Assign Shop", title(admin));
        click(admin, LEFT, slotOf(admin, "vip"));
        assertEquals("vip", plugin().getArenaManager().get("pit").getShopId());
        assertTrue(told(admin).contains("Shop vip assigned to arena"));

        run(admin, "/arena gui");
        click(admin, LEFT, 14);
        // The built-in wave shop opens as a full 54-slot screen with slot 52 empty, and slot 53
        // goes back to the shop list.
        click(admin, LEFT, slotOf(admin, "Wave Shop"));
        assertEquals(54, admin.getOpenInventory().getTopInventory().getSize());
        assertNull(admin.getOpenInventory().getTopInventory().getItem(52));
        click(admin, LEFT, 53);
        click(admin, LEFT, slotOf(admin, "vip"));
        // Shop deletion confirms on shift-left at slot 43, and the default shop still exists
        // afterwards.
        click(admin, LEFT, 43);
        assertNotNull(plugin().getShopManager().get("vip"));
        click(admin, SHIFT_LEFT, 43);
        assertNull(plugin().getShopManager().get("vip"));
        assertNotNull(plugin().getShopManager().getDefault());
        assertTrue(told(admin).contains("Shop deleted!"));
    }

    /**
     * Ends a running game from the game list, then edits arenas.yml on disk and reloads from the
     * admin menu.
     */
    @Test
    void gameListAndReload() throws Exception {
        start();
        Player admin = host.join("admin", true);
        buildArena(admin, "pit");
        run(admin, "/game create pit waves", "/arena gui");
        click(admin, LEFT, 16);
        assertEquals("Active Games", title(admin));
        // The log is drained here so the next read holds only the player list that the right click
        // prints.
        told(admin);
        click(admin, RIGHT, 0);
        String t = told(admin);
        assertTrue(t.contains("Players in game_1:") && t.contains(" - admin (pts: "), t);
        // A left click ends the game, but the session stays listed in the ENDING state until ticks
        // pass.
        click(admin, LEFT, 0);
        assertTrue(told(admin).contains("Game ended!"));
        var lore = admin.getOpenInventory().getTopInventory().getItem(0).getItemMeta().getLore();
        assertTrue(lore.toString().contains("State: ENDING"), lore::toString);
        // After 100 ticks the ending session is removed and the admin is no longer in a game.
        host.tick(100);
        assertTrue(plugin().getGameManager().getActiveSessions().isEmpty());
        assertFalse(plugin().getGameManager().isInGame(admin.getUniqueId()));
        // Slot 26 goes back and 16 reopens the list. With no sessions left, slot 13 shows a
        // barrier.
        click(admin, LEFT, 26, 16);
        assertEquals(Material.BARRIER,
                admin.getOpenInventory().getTopInventory().getItem(13).getType());

        // Renaming pit and adding a second arena straight in the file makes both changes visible
        // only through a reload from disk.
        File file = new File(dir.toFile(), "plugins/ArenaMaker/arenas.yml");
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        yml.set("arenas.pit.name", "Renamed");
        yml.set("arenas.extra.name", "Extra");
        yml.save(file);
        // Main menu slot 34 reloads the plug-in and closes the menu.
        click(admin, LEFT, 26, 34);
        assertNull(admin.getOpenInventory());
        assertTrue(told(admin).contains("Plugin reloaded!"));
        assertEquals("Renamed", plugin().getArenaManager().get("pit").getName());
        assertNotNull(plugin().getArenaManager().get("extra"));
    }

    /**
     * Opens the duel screen for alice against bob and exercises the kit picker, the arena picker
     * and the send button.
     */
    @Test
    void duelMenuChoosesKitArenaAndSendsChallenge() {
        start();
        Player alice = host.join("alice", true);
        Player bob = host.join("bob", false);
        buildArena(alice, "pit");
        run(alice, "/kit create pvp");
        var menus = plugin().getMenuManager();
        menus.openDuelMenu(alice, bob);
        assertEquals("Duel Settings", title(alice));
        click(alice, LEFT, 11);
        assertEquals("Select Kit", title(alice));
        told(alice);
        // Picking a kit closes the menu and confirms the choice.
        click(alice, LEFT, 0);
        assertNull(alice.getOpenInventory());
        assertTrue(told(alice).contains("Selected kit: pvp"));

        menus.openDuelMenu(alice, bob);
        // Picking an arena from the duel screen puts alice in that arena's queue.
        click(alice, LEFT, 13);
        assertEquals("Select Arena", title(alice));
        click(alice, LEFT, 0);
        assertTrue(plugin().getQueueManager().isInQueue(alice.getUniqueId()));
        assertTrue(told(alice).contains("Joined queue for pit."));

        menus.openDuelMenu(alice, bob);
        // Slot 22 sends the request. Bob is told, and the duel manager holds the request under
        // bob.
        click(alice, LEFT, 22);
        assertNull(alice.getOpenInventory());
        assertTrue(told(alice).contains("Sent duel request to bob."));
        assertTrue(told(bob).contains("alice challenges you to a duel!"));
        assertNotNull(plugin().getDuelManager().getRequest(bob));

        menus.openDuelMenu(alice, bob);
        // With bob gone, slot 22 sends nothing. The screen stays open, and the only told line is
        // the "opened" line from reopening it.
        host.quit(bob);
        click(alice, LEFT, 22);
        assertEquals("Duel Settings", title(alice));
        assertEquals(List.of("opened: Duel Settings"), alice.getTold());
    }
}

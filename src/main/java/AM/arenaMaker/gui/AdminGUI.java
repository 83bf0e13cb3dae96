/*
 * Builds the plug-in's chest-style admin menus and turns clicks in them into edits of arenas,
 * kits, shops, shop items and running games. Each open method fills a fresh inventory with icon
 * items and opens it for the player. onClick then matches the view's title against the title
 * constants to pick a handler. That handler acts either on the clicked slot number or on an id
 * that setData hid in the clicked item's last lore line. Handlers that work on one arena, kit,
 * shop or item find it through the per-player editing and editingItem maps, which the open methods
 * fill, so an edit menu must be opened through its open method before its clicks do anything. Most
 * edits save through the matching manager and then reopen the same menu so its lore shows the new
 * values.
 */
package AM.arenaMaker.gui;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.arena.Preset;
import AM.arenaMaker.game.GameMode;
import AM.arenaMaker.game.GameSession;
import AM.arenaMaker.game.MobType;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.shop.Shop;
import AM.arenaMaker.shop.ShopItem;
import AM.arenaMaker.shop.ShopTier;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A Bukkit listener that registers itself when constructed; one instance serves every admin and
 * keeps their menu state apart by player UUID.
 */
public class AdminGUI implements Listener {

    private final ArenaMaker plugin;
    
    // Inventory titles
    private static final String MAIN_MENU = ChatColor.DARK_AQUA + "Arena Admin";
    /**
     * The titles double as menu identities. onClick compares the open view's title with them,
     * exactly for fixed menus such as this one, so changing a title's text changes both what
     * players see and how clicks are routed. Every title starts with dark aqua, which onClick uses
     * to recognise its own menus even when a click runs no action.
     */
    private static final String ARENA_LIST = ChatColor.DARK_AQUA + "Manage Arenas";
    /**
     * Titles ending in ": " get an arena, kit, shop or item name appended when opened, so onClick
     * matches them by prefix with startsWith. No prefix here is the start of another title, so the
     * order of those checks does not change routing.
     */
    private static final String ARENA_EDIT = ChatColor.DARK_AQUA + "Edit Arena: ";
    private static final String ARENA_SETTINGS = ChatColor.DARK_AQUA + "Arena Settings: ";
    private static final String KIT_LIST = ChatColor.DARK_AQUA + "Manage Kits";
    private static final String KIT_EDIT = ChatColor.DARK_AQUA + "Edit Kit: ";
    private static final String SHOP_LIST = ChatColor.DARK_AQUA + "Manage Shops";
    private static final String SHOP_EDIT = ChatColor.DARK_AQUA + "Edit Shop: ";
    private static final String ITEM_EDIT = ChatColor.DARK_AQUA + "Edit Item: ";
    private static final String GAME_LIST = ChatColor.DARK_AQUA + "Active Games";
    private static final String GLOBAL_SETTINGS = ChatColor.DARK_AQUA + "Global Settings";
    private static final String WAVE_CONFIG = ChatColor.DARK_AQUA + "Wave Settings";
    private static final String MOB_SELECT = ChatColor.DARK_AQUA + "Select Mob Types";
    private static final String TIER_SELECT = ChatColor.DARK_AQUA + "Select Tier";
    private static final String MODE_SELECT = ChatColor.DARK_AQUA + "Select Game Mode";
    private static final String DIFF_SELECT = ChatColor.DARK_AQUA + "Select Difficulty";
    private static final String PRESET_SELECT = ChatColor.DARK_AQUA + "Select Preset";
    private static final String KIT_SELECT = ChatColor.DARK_AQUA + "Assign Kit";
    private static final String SHOP_SELECT = ChatColor.DARK_AQUA + "Assign Shop";

    // Editing state
    private final Map<UUID, String> editing = new HashMap<>();
    /**
     * editing maps a player to the id of the arena, kit or shop they last opened. Which kind it
     * holds depends on the menu that stored it, so each handler reads it only in the menu that set
     * it. editingItem maps a player to a shop item id and is set together with the shop id by
     * openItemEdit and openTierSelect. Entries are overwritten when a new menu opens, and no code
     * in this class removes them.
     */
    private final Map<UUID, String> editingItem = new HashMap<>();
    private final Map<UUID, String> context = new HashMap<>();

    /**
     * Registering in the constructor means building the object is all it takes for onClick to
     * start receiving inventory clicks for the whole server.
     */
    public AdminGUI(ArenaMaker plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    // ==================== MAIN MENU ====================
    
    public void openMain(Player player) {
        // A fixed 45-slot, five-row menu. Its slots must match the cases in handleMainMenu, which
        // routes by slot number alone because none of these buttons carry hidden data.
        Inventory inv = Bukkit.createInventory(null, 45, MAIN_MENU);
        
        // The totals are read once when the menu opens and do not change while it stays open;
        // reopening the menu refreshes them.
        inv.setItem(10, item(Material.GRASS_BLOCK, ChatColor.AQUA + "Arenas", 
            ChatColor.GRAY + "Create and manage arenas",
            ChatColor.GRAY + "Total: " + plugin.getArenaManager().getAll().size(),
            "",
            ChatColor.DARK_AQUA + "Click to manage"));
            
        inv.setItem(12, item(Material.DIAMOND_SWORD, ChatColor.AQUA + "Kits", 
            ChatColor.GRAY + "Create and manage kits",
            ChatColor.GRAY + "Total: " + plugin.getKitManager().getAll().size(),
            "",
            ChatColor.DARK_AQUA + "Click to manage"));
            
        inv.setItem(14, item(Material.EMERALD, ChatColor.AQUA + "Shops", 
            ChatColor.GRAY + "Create and manage shops",
            ChatColor.GRAY + "Total: " + plugin.getShopManager().getAll().size(),
            "",
            ChatColor.DARK_AQUA + "Click to manage"));
            
        // The active count comes from the game manager's sessions, the same collection
        // openGameList lists.
        inv.setItem(16, item(Material.CLOCK, ChatColor.AQUA + "Active Games", 
            ChatColor.GRAY + "View and manage games",
            ChatColor.GRAY + "Active: " + plugin.getGameManager().getActiveSessions().size(),
            "",
            ChatColor.DARK_AQUA + "Click to view"));
            
        inv.setItem(28, item(Material.COMPARATOR, ChatColor.AQUA + "Global Settings", 
            ChatColor.GRAY + "Configure default settings",
            ChatColor.GRAY + "Waves, points, difficulty",
            "",
            ChatColor.DARK_AQUA + "Click to configure"));
            
        inv.setItem(30, item(Material.SPAWNER, ChatColor.AQUA + "Wave Config", 
            ChatColor.GRAY + "Configure wave defaults",
            ChatColor.GRAY + "Mob types, scaling, timing",
            "",
            ChatColor.DARK_AQUA + "Click to configure"));
            
        inv.setItem(32, item(Material.EXPERIENCE_BOTTLE, ChatColor.AQUA + "Statistics", 
            ChatColor.GRAY + "View player statistics",
            ChatColor.GRAY + "Kills, wins, games played",
            "",
            ChatColor.DARK_AQUA + "Click to view"));
            
        // Slot 34 closes the menu and reloads the config and the arena, kit and shop managers in
        // handleMainMenu.
        inv.setItem(34, item(Material.COMMAND_BLOCK, ChatColor.AQUA + "Reload Plugin", 
            ChatColor.GRAY + "Reload all configurations",
            "",
            ChatColor.DARK_AQUA + "Click to reload"));
        
        // The inventory has no holder (null above), so the only mark of which menu is open is the
        // title passed to createInventory.
        player.openInventory(inv);
    }

    // ==================== ARENA MANAGEMENT ====================
    
    public void openArenaList(Player player) {
        Collection<Arena> arenas = plugin.getArenaManager().getAll();
        // Two rows are left free below the entries for the control buttons, with at least 36 and
        // at most 54 slots. For example, 10 arenas give (10/9+2)*9 = 27, which is raised to 36,
        // and 40 arenas give 54. Entries stop before the last row, so beyond 45 they are not
        // shown.
        int size = Math.max(36, ((arenas.size() / 9) + 2) * 9);
        size = Math.min(54, size);
        
        Inventory inv = Bukkit.createInventory(null, size, ARENA_LIST);
        
        int slot = 0;
        for (Arena arena : arenas) {
            // The arena's preset floor block is the icon. setData then appends the hidden id after
            // all visible lore, because getData reads only the last lore line.
            ItemStack it = item(arena.getPreset().getFloor(), ChatColor.AQUA + arena.getName(),
                ChatColor.GRAY + "ID: " + arena.getId(),
                ChatColor.GRAY + "Mode: " + arena.getGameMode().getDisplay(),
                ChatColor.GRAY + "Players: " + arena.getMinPlayers() + "-" + arena.getMaxPlayers(),
                arena.isEnabled() ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled",
                "",
                ChatColor.DARK_AQUA + "Click to edit",
                ChatColor.DARK_AQUA + "Right-click for settings");
            setData(it, arena.getId());
            inv.setItem(slot++, it);
            // Checked after the slot is advanced, so the last entry lands at slot size - 10 and
            // the whole bottom row stays free for buttons.
            if (slot >= size - 9) break;
        }
        
        // size - 5 is the middle of the bottom row and size - 1 its right end. handleArenaList
        // receives the inventory size so it can compute the same two slots.
        inv.setItem(size - 5, item(Material.LIME_DYE, ChatColor.GREEN + "Create Arena", 
            ChatColor.GRAY + "Create a new arena",
            "",
            ChatColor.DARK_AQUA + "Click to create"));
            
        inv.setItem(size - 1, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to main menu"));
        
        // Opening a new inventory replaces whatever menu the player had open, so navigating
        // between menus needs no explicit close.
        player.openInventory(inv);
    }

    /**
     * Records the arena id first, because handleArenaEdit looks the arena up from editing and not
     * from the title. The 54-slot layout must stay in step with the switch in handleArenaEdit.
     */
    public void openArenaEdit(Player player, Arena arena) {
        editing.put(player.getUniqueId(), arena.getId());
        
        // The name in the title is for display only; routing matches the ARENA_EDIT prefix, so any
        // name works.
        Inventory inv = Bukkit.createInventory(null, 54, ARENA_EDIT + arena.getName());
        
        // Info
        inv.setItem(4, item(arena.getPreset().getFloor(), ChatColor.AQUA + arena.getName(),
            ChatColor.GRAY + "ID: " + arena.getId(),
            ChatColor.GRAY + "Mode: " + arena.getGameMode().getDisplay(),
            arena.isComplete() ? ChatColor.GREEN + "Setup Complete" : ChatColor.RED + "Setup Incomplete"));
        
        // General settings
        inv.setItem(10, item(arena.isEnabled() ? Material.LIME_DYE : Material.GRAY_DYE, 
            arena.isEnabled() ? ChatColor.GREEN + "Enabled" : ChatColor.RED + "Disabled",
            ChatColor.GRAY + "Toggle arena state", "", ChatColor.DARK_AQUA + "Click to toggle"));
        
        // Spawn points
        inv.setItem(12, item(Material.COMPASS, ChatColor.AQUA + "Spawn 1", 
            ChatColor.GRAY + "Current: " + locStr(arena.getSpawn1()), "",
            ChatColor.DARK_AQUA + "Click to set at your position"));
            
        // Spawn 2 and the lobby work like Spawn 1: handleArenaEdit stores the admin's own location
        // at the moment of the click. locStr shows Not set while a location is null.
        inv.setItem(14, item(Material.COMPASS, ChatColor.AQUA + "Spawn 2", 
            ChatColor.GRAY + "Current: " + locStr(arena.getSpawn2()), "",
            ChatColor.DARK_AQUA + "Click to set at your position"));
            
        inv.setItem(16, item(Material.ENDER_PEARL, ChatColor.AQUA + "Lobby Spawn", 
            ChatColor.GRAY + "Current: " + locStr(arena.getLobby()), "",
            ChatColor.DARK_AQUA + "Click to set at your position"));
        
        // Configuration
        inv.setItem(19, item(arena.getPreset().getFloor(), ChatColor.AQUA + "Preset", 
            ChatColor.GRAY + "Current: " + arena.getPreset().getDisplay(), "",
            ChatColor.DARK_AQUA + "Click to change"));
            
        inv.setItem(21, item(Material.ZOMBIE_HEAD, ChatColor.AQUA + "Game Mode", 
            ChatColor.GRAY + "Current: " + arena.getGameMode().getDisplay(), "",
            ChatColor.DARK_AQUA + "Click to change"));
            
        // A plain click adds the admin's location as one more mob spawn, and a shift-click clears
        // them all. The count shown is the size when the menu opened.
        inv.setItem(23, item(Material.SPAWNER, ChatColor.AQUA + "Mob Spawns", 
            ChatColor.GRAY + "Spawns: " + arena.getMobSpawns().size(), "",
            ChatColor.DARK_AQUA + "Click to add spawn",
            ChatColor.DARK_AQUA + "Shift-click to clear all"));
        
        // Advanced
        inv.setItem(25, item(Material.COMPARATOR, ChatColor.AQUA + "Advanced Settings", 
            ChatColor.GRAY + "Player limits, kits, shop", "",
            ChatColor.DARK_AQUA + "Click to configure"));
            
        // Kit assignment
        inv.setItem(28, item(Material.DIAMOND_SWORD, ChatColor.AQUA + "Assign Kit", 
            ChatColor.GRAY + "Default kit for this arena", "",
            ChatColor.DARK_AQUA + "Click to select"));
            
        // A null shop id is shown as the word default.
        inv.setItem(30, item(Material.EMERALD, ChatColor.AQUA + "Assign Shop", 
            ChatColor.GRAY + "Shop for this arena", 
            ChatColor.GRAY + "Current: " + (arena.getShopId() != null ? arena.getShopId() : "default"), "",
            ChatColor.DARK_AQUA + "Click to select"));
        
        // Actions
        inv.setItem(32, item(Material.FILLED_MAP, ChatColor.AQUA + "Teleport", 
            ChatColor.GRAY + "Go to arena spawn", "",
            ChatColor.DARK_AQUA + "Click to teleport"));
            
        // Cloning builds a new arena whose id is this one's id plus _copy; see case 34 in
        // handleArenaEdit.
        inv.setItem(34, item(Material.WRITABLE_BOOK, ChatColor.AQUA + "Clone Arena", 
            ChatColor.GRAY + "Duplicate this arena", "",
            ChatColor.DARK_AQUA + "Click to clone"));
        
        // Delete
        inv.setItem(49, item(Material.BARRIER, ChatColor.RED + "Delete Arena", 
            ChatColor.GRAY + "Permanently delete", "",
            ChatColor.RED + "Shift-click to delete"));
        
        // Back sits in the last slot, 53, and returns to the arena list.
        inv.setItem(53, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to arena list"));
        
        player.openInventory(inv);
    }

    /**
     * Stores the same arena id as openArenaEdit, so moving between the two menus keeps the same
     * arena. Slots 10, 12 and 44 are the ones handleArenaSettings acts on.
     */
    public void openArenaSettings(Player player, Arena arena) {
        editing.put(player.getUniqueId(), arena.getId());
        
        Inventory inv = Bukkit.createInventory(null, 45, ARENA_SETTINGS + arena.getName());
        
        // The current value is read when the menu opens; each click reopens the menu so the lore
        // shows the clamped result.
        inv.setItem(10, item(Material.PLAYER_HEAD, ChatColor.AQUA + "Min Players", 
            ChatColor.GRAY + "Current: " + arena.getMinPlayers(),
            "",
            ChatColor.DARK_AQUA + "Left-click: +1",
            ChatColor.DARK_AQUA + "Right-click: -1"));
            
        inv.setItem(12, item(Material.SKELETON_SKULL, ChatColor.AQUA + "Max Players", 
            ChatColor.GRAY + "Current: " + arena.getMaxPlayers(),
            "",
            ChatColor.DARK_AQUA + "Left-click: +1",
            ChatColor.DARK_AQUA + "Right-click: -1"));
            
        inv.setItem(14, item(Material.CLOCK, ChatColor.AQUA + "Time Limit", 
            ChatColor.GRAY + "Not implemented yet",
            "",
            ChatColor.DARK_AQUA + "Coming soon"));
            
        inv.setItem(16, item(Material.SHIELD, ChatColor.AQUA + "PvP Mode", 
            ChatColor.GRAY + "Control player damage",
            "",
            ChatColor.DARK_AQUA + "Click to toggle"));
        
        inv.setItem(28, item(Material.GOLDEN_APPLE, ChatColor.AQUA + "Keep Inventory", 
            ChatColor.GRAY + "Keep items on death",
            "",
            ChatColor.DARK_AQUA + "Click to toggle"));
            
        inv.setItem(30, item(Material.FEATHER, ChatColor.AQUA + "Fall Damage", 
            ChatColor.GRAY + "Toggle fall damage",
            "",
            ChatColor.DARK_AQUA + "Click to toggle"));
            
        inv.setItem(32, item(Material.COOKED_BEEF, ChatColor.AQUA + "Hunger", 
            ChatColor.GRAY + "Toggle hunger drain",
            "",
            ChatColor.DARK_AQUA + "Click to toggle"));
            
        inv.setItem(34, item(Material.ENDER_EYE, ChatColor.AQUA + "Spectator Mode", 
            ChatColor.GRAY + "Allow spectating on death",
            "",
            ChatColor.DARK_AQUA + "Click to toggle"));
        
        // Back at 44 returns to the arena editor, which reuses the arena id already held in
        // editing.
        inv.setItem(44, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to arena edit"));
        
        player.openInventory(inv);
    }

    // ==================== KIT MANAGEMENT ====================
    
    public void openKitList(Player player) {
        Collection<Kit> kits = plugin.getKitManager().getAll();
        // Uses the same sizing as the arena list: at least 36 slots, one more row for each full
        // nine kits, and at most 54.
        int size = Math.max(36, ((kits.size() / 9) + 2) * 9);
        size = Math.min(54, size);
        
        Inventory inv = Bukkit.createInventory(null, size, KIT_LIST);
        
        int slot = 0;
        for (Kit kit : kits) {
            // The kit's icon stack is renamed and its lore replaced with the id, effect count and
            // hints before the hidden id is appended.
            ItemStack it = kit.getIconItem();
            ItemMeta meta = it.getItemMeta();
            // Without meta, neither the name and lore here nor setData below can be applied, so
            // such an entry shows up but getData finds no id and a click on it does nothing.
            if (meta != null) {
                meta.setDisplayName(ChatColor.AQUA + kit.getName());
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "ID: " + kit.getId());
                lore.add(ChatColor.GRAY + "Effects: " + kit.getEffects().size());
                lore.add("");
                lore.add(ChatColor.DARK_AQUA + "Click to edit");
                lore.add(ChatColor.DARK_AQUA + "Right-click to preview");
                meta.setLore(lore);
                it.setItemMeta(meta);
            }
            setData(it, kit.getId());
            inv.setItem(slot++, it);
            // Stops with the bottom row free, as in the arena list, so buttons at size - 5 and
            // size - 1 never cover an entry.
            if (slot >= size - 9) break;
        }
        
        inv.setItem(size - 5, item(Material.LIME_DYE, ChatColor.GREEN + "Create Kit", 
            ChatColor.GRAY + "Create from your inventory",
            "",
            ChatColor.DARK_AQUA + "Click to create"));
            
        inv.setItem(size - 1, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to main menu"));
        
        player.openInventory(inv);
    }

    /**
     * Stores the kit id for handleKitEdit, which acts on slots 19, 21, 23, 40 and 44 of this
     * 45-slot layout.
     */
    public void openKitEdit(Player player, Kit kit) {
        editing.put(player.getUniqueId(), kit.getId());
        
        Inventory inv = Bukkit.createInventory(null, 45, KIT_EDIT + kit.getName());
        
        // Only the icon's material is used, so the header is a plain item built by item() and not
        // the kit's own icon stack with its meta.
        inv.setItem(4, item(kit.getIconItem().getType(), ChatColor.AQUA + kit.getName(),
            ChatColor.GRAY + "ID: " + kit.getId(),
            ChatColor.GRAY + "Effects: " + kit.getEffects().size()));
        
        // Slot 19 saves the admin's current inventory and armour as the kit's contents; the admin
        // sets up their own inventory first, then clicks.
        inv.setItem(19, item(Material.CHEST, ChatColor.AQUA + "Update Items", 
            ChatColor.GRAY + "Set from your inventory",
            "",
            ChatColor.DARK_AQUA + "Click to save your current inventory"));
            
        inv.setItem(21, item(kit.getIconItem().getType(), ChatColor.AQUA + "Set Icon", 
            ChatColor.GRAY + "Set from held item",
            "",
            ChatColor.DARK_AQUA + "Hold item and click"));
            
        inv.setItem(23, item(Material.NAME_TAG, ChatColor.AQUA + "Preview Kit", 
            ChatColor.GRAY + "Apply kit to yourself",
            "",
            ChatColor.DARK_AQUA + "Click to preview"));
            
        inv.setItem(25, item(Material.BREWING_STAND, ChatColor.AQUA + "Potion Effects", 
            ChatColor.GRAY + "Effects: " + kit.getEffects().size(),
            "",
            ChatColor.DARK_AQUA + "Click to manage effects"));
        
        // Delete sits at 40, the middle of the bottom row, and needs a shift-click; back is at 44.
        inv.setItem(40, item(Material.BARRIER, ChatColor.RED + "Delete Kit", 
            ChatColor.GRAY + "Permanently delete",
            "",
            ChatColor.RED + "Shift-click to delete"));
        
        inv.setItem(44, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to kit list"));
        
        player.openInventory(inv);
    }

    // ==================== SHOP MANAGEMENT ====================
    
    public void openShopList(Player player) {
        Collection<Shop> shops = plugin.getShopManager().getAll();
        // Same sizing rule as the arena and kit lists, at least 36 and at most 54 slots.
        int size = Math.max(36, ((shops.size() / 9) + 2) * 9);
        size = Math.min(54, size);
        
        Inventory inv = Bukkit.createInventory(null, size, SHOP_LIST);
        
        int slot = 0;
        for (Shop shop : shops) {
            // The shop with id "default" gets a nether star and a gold Default Shop line. For
            // other shops that line is an empty string, which item() drops.
            boolean isDefault = shop.getId().equals("default");
            ItemStack it = item(isDefault ? Material.NETHER_STAR : Material.EMERALD, 
                ChatColor.AQUA + shop.getName(),
                ChatColor.GRAY + "ID: " + shop.getId(),
                ChatColor.GRAY + "Items: " + shop.getItems().size(),
                isDefault ? ChatColor.GOLD + "Default Shop" : "",
                "",
                ChatColor.DARK_AQUA + "Click to edit");
            // The shop id is hidden on the icon so handleShopList can look the shop up no matter
            // which slot it occupies.
            setData(it, shop.getId());
            inv.setItem(slot++, it);
            if (slot >= size - 9) break;
        }
        
        // Create only prints a command hint in handleShopList; shops are not created from the
        // menu.
        inv.setItem(size - 5, item(Material.LIME_DYE, ChatColor.GREEN + "Create Shop", 
            ChatColor.GRAY + "Create a new shop",
            "",
            ChatColor.DARK_AQUA + "Click to create"));
            
        inv.setItem(size - 1, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to main menu"));
        
        player.openInventory(inv);
    }

    /**
     * Stores the shop id; handleShopEdit reads it along with the inventory size to find the
     * buttons placed relative to that size.
     */
    public void openShopEdit(Player player, Shop shop) {
        editing.put(player.getUniqueId(), shop.getId());
        
        Collection<ShopItem> items = shop.getItems();
        // Three rows beyond the full rows of items, clamped to 45..54 slots. For example, 20 items
        // give (20/9+3)*9 = 45 and 27 items give (3+3)*9 = 54, where items stop at slot 44 and the
        // bottom row holds the buttons.
        int size = Math.max(45, ((items.size() / 9) + 3) * 9);
        size = Math.min(54, size);
        
        Inventory inv = Bukkit.createInventory(null, size, SHOP_EDIT + shop.getName());
        
        // Display items
        int slot = 0;
        for (ShopItem shopItem : items) {
            // Keeps the display item's existing lore and appends three hint lines; setData then
            // places the hidden id after them so it is still the last line.
            ItemStack display = shopItem.getDisplayItem();
            ItemMeta meta = display.getItemMeta();
            if (meta != null) {
                List<String> lore = meta.getLore();
                if (lore == null) lore = new ArrayList<>();
                lore.add("");
                lore.add(ChatColor.DARK_AQUA + "Left-click to edit");
                lore.add(ChatColor.DARK_AQUA + "Right-click to change tier");
                lore.add(ChatColor.RED + "Shift-click to remove");
                meta.setLore(lore);
                display.setItemMeta(meta);
            }
            setData(display, shopItem.getId());
            inv.setItem(slot++, display);
            
            // Stops before the bottom row, so the last item lands at size - 10.
            if (slot >= size - 9) break;
        }
        
        // Add item button
        inv.setItem(size - 8, item(Material.LIME_DYE, ChatColor.GREEN + "Add Item", 
            ChatColor.GRAY + "Add item from hand",
            "",
            ChatColor.DARK_AQUA + "Hold item and click"));
        
        // Edit shop
        inv.setItem(size - 6, item(Material.NAME_TAG, ChatColor.AQUA + "Rename Shop", 
            ChatColor.GRAY + "Change shop name",
            "",
            ChatColor.DARK_AQUA + "Click then type in chat"));
        
        // Sort items
        inv.setItem(size - 4, item(Material.HOPPER, ChatColor.AQUA + "Sort Items", 
            ChatColor.GRAY + "Sort by tier/cost",
            "",
            ChatColor.DARK_AQUA + "Click to sort"));
            
        // Delete (not for default)
        if (!shop.getId().equals("default")) {
            // size - 2 stays empty for the default shop, and handleShopEdit also checks the id, so
            // that slot can never delete the default shop.
            inv.setItem(size - 2, item(Material.BARRIER, ChatColor.RED + "Delete Shop", 
                ChatColor.GRAY + "Permanently delete",
                "",
                ChatColor.RED + "Shift-click to delete"));
        }
        
        // The button slots size - 8, size - 6, size - 4, size - 2 and size - 1 all sit in the
        // bottom row, past the last item slot at size - 10.
        inv.setItem(size - 1, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to shop list"));
        
        player.openInventory(inv);
    }

    /**
     * Sets both the shop id and the item id, which handleItemEdit needs together to find the item
     * inside its shop.
     */
    public void openItemEdit(Player player, Shop shop, ShopItem shopItem) {
        editing.put(player.getUniqueId(), shop.getId());
        editingItem.put(player.getUniqueId(), shopItem.getId());
        
        Inventory inv = Bukkit.createInventory(null, 45, ITEM_EDIT + shopItem.getName());
        
        // Preview
        inv.setItem(4, shopItem.getDisplayItem());
        
        // Cost
        inv.setItem(19, item(Material.GOLD_INGOT, ChatColor.AQUA + "Cost", 
            ChatColor.GRAY + "Current: " + shopItem.getCost() + " points",
            "",
            ChatColor.DARK_AQUA + "Left-click: +10",
            ChatColor.DARK_AQUA + "Right-click: -10",
            ChatColor.DARK_AQUA + "Shift+Left: +100",
            ChatColor.DARK_AQUA + "Shift+Right: -100"));
        
        // Tier
        inv.setItem(21, item(shopItem.getTier().getIcon(), ChatColor.AQUA + "Tier", 
            shopItem.getTier().getColor() + "Current: " + shopItem.getTier().getDisplay(),
            ChatColor.GRAY + "Unlocks at wave " + shopItem.getTier().getWaveUnlock(),
            "",
            ChatColor.DARK_AQUA + "Click to change tier"));
        
        // Max purchases
        inv.setItem(23, item(Material.REPEATER, ChatColor.AQUA + "Max Purchases", 
            ChatColor.GRAY + "Current: " + (shopItem.getMaxPurchases() < 0 ? "Unlimited" : shopItem.getMaxPurchases()),
            "",
            ChatColor.DARK_AQUA + "Left-click: +1",
            ChatColor.DARK_AQUA + "Right-click: -1",
            ChatColor.DARK_AQUA + "Shift-click: Unlimited"));
        
        // Description
        inv.setItem(25, item(Material.WRITABLE_BOOK, ChatColor.AQUA + "Description", 
            ChatColor.GRAY + "Current: " + (shopItem.getDescription() != null ? shopItem.getDescription() : "None"),
            "",
            ChatColor.DARK_AQUA + "Click then type in chat"));
        
        // Type
        inv.setItem(29, item(Material.PAPER, ChatColor.AQUA + "Item Type", 
            ChatColor.GRAY + "Current: " + shopItem.getType().name(),
            "",
            ChatColor.DARK_AQUA + "Click to cycle type"));
        
        // Update item
        inv.setItem(31, item(Material.CHEST, ChatColor.AQUA + "Update Item", 
            ChatColor.GRAY + "Replace with held item",
            "",
            ChatColor.DARK_AQUA + "Hold item and click"));
        
        // Command
        inv.setItem(33, item(Material.COMMAND_BLOCK, ChatColor.AQUA + "Run Command", 
            ChatColor.GRAY + "Command: " + (shopItem.getCommand() != null ? shopItem.getCommand() : "None"),
            "",
            ChatColor.DARK_AQUA + "Click to set command"));
        
        // Back at 44 reopens the shop editor using the shop id still held in editing.
        inv.setItem(44, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to shop"));
        
        player.openInventory(inv);
    }

    /**
     * Stores both ids again, so the picker works from the ids it is given even if they differ from
     * the last item edit. Tiers are placed from slot 10 in ShopTier declaration order, each tagged
     * with its enum name, which handleTierSelect turns back into a tier.
     */
    public void openTierSelect(Player player, String shopId, String itemId) {
        editing.put(player.getUniqueId(), shopId);
        editingItem.put(player.getUniqueId(), itemId);
        
        Inventory inv = Bukkit.createInventory(null, 27, TIER_SELECT);
        
        int slot = 10;
        for (ShopTier tier : ShopTier.values()) {
            ItemStack it = item(tier.getIcon(), tier.getColor() + tier.getDisplay(),
                ChatColor.GRAY + "Unlocks at wave " + tier.getWaveUnlock(),
                "",
                tier.getColor() + "Click to select");
            // The enum constant's name is stored, not its display text, so the lookup does not
            // depend on how a tier is shown.
            setData(it, tier.name());
            inv.setItem(slot++, it);
        }
        
        // Slot 22 is back; handleTierSelect checks it before reading any tier data.
        inv.setItem(22, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to item edit"));
        
        player.openInventory(inv);
    }

    // ==================== GAME MANAGEMENT ====================
    
    public void openGameList(Player player) {
        Collection<GameSession> sessions = plugin.getGameManager().getActiveSessions();
        // The minimum here is 27. With no sessions, (0/9+2)*9 = 18 is raised to 27, so the
        // no-games barrier at 13 sits in the middle and back lands at 26.
        int size = Math.max(27, ((sessions.size() / 9) + 2) * 9);
        size = Math.min(54, size);
        
        Inventory inv = Bukkit.createInventory(null, size, GAME_LIST);
        
        int slot = 0;
        for (GameSession session : sessions) {
            // The session id is both the item's name and its hidden data, which handleGameList
            // passes to getSession to find the session again.
            ItemStack it = item(Material.CLOCK, ChatColor.AQUA + session.getId(),
                ChatColor.GRAY + "Arena: " + session.getArena().getName(),
                ChatColor.GRAY + "Mode: " + session.getMode().getDisplay(),
                session.getDifficulty().getColor() + "Difficulty: " + session.getDifficulty().getDisplay(),
                ChatColor.GRAY + "Wave: " + session.getCurrentWave(),
                ChatColor.GRAY + "Players: " + session.getPlayerCount() + "/" + session.getMode().getMaxPlayers(),
                ChatColor.GRAY + "Lives: " + session.getLives(),
                ChatColor.GRAY + "State: " + session.getState().name(),
                "",
                ChatColor.RED + "Click to end game",
                ChatColor.DARK_AQUA + "Right-click to view players");
            setData(it, session.getId());
            inv.setItem(slot++, it);
            if (slot >= size - 9) break;
        }
        
        // The barrier carries no hidden id, so a click on it matches neither back nor a session in
        // handleGameList and does nothing.
        if (sessions.isEmpty()) {
            inv.setItem(13, item(Material.BARRIER, ChatColor.RED + "No Active Games", 
                ChatColor.GRAY + "Start a game with /game create"));
        }
        
        inv.setItem(size - 1, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to main menu"));
        
        player.openInventory(inv);
    }

    // ==================== GLOBAL SETTINGS ====================
    
    public void openGlobalSettings(Player player) {
        // The Default values in this menu's lore are fixed text and are not read from any setting.
        Inventory inv = Bukkit.createInventory(null, 45, GLOBAL_SETTINGS);
        
        inv.setItem(10, item(Material.EXPERIENCE_BOTTLE, ChatColor.AQUA + "Starting Points", 
            ChatColor.GRAY + "Points given at game start",
            ChatColor.GRAY + "Default: 500",
            "",
            ChatColor.DARK_AQUA + "Left-click: +50",
            ChatColor.DARK_AQUA + "Right-click: -50"));
        
        inv.setItem(12, item(Material.DIAMOND, ChatColor.AQUA + "Kill Point Bonus", 
            ChatColor.GRAY + "Extra points per kill",
            ChatColor.GRAY + "Default: 0",
            "",
            ChatColor.DARK_AQUA + "Left-click: +5",
            ChatColor.DARK_AQUA + "Right-click: -5"));
        
        inv.setItem(14, item(Material.SKELETON_SKULL, ChatColor.AQUA + "Default Difficulty", 
            ChatColor.GRAY + "For new games",
            "",
            ChatColor.DARK_AQUA + "Click to select"));
        
        inv.setItem(16, item(Material.ZOMBIE_HEAD, ChatColor.AQUA + "Default Game Mode", 
            ChatColor.GRAY + "For quick start",
            "",
            ChatColor.DARK_AQUA + "Click to select"));
        
        inv.setItem(28, item(Material.CLOCK, ChatColor.AQUA + "Wave Delay", 
            ChatColor.GRAY + "Seconds between waves",
            ChatColor.GRAY + "Default: 5",
            "",
            ChatColor.DARK_AQUA + "Left-click: +1",
            ChatColor.DARK_AQUA + "Right-click: -1"));
        
        inv.setItem(30, item(Material.HEART_OF_THE_SEA, ChatColor.AQUA + "Health Regen", 
            ChatColor.GRAY + "Regen between waves",
            "",
            ChatColor.DARK_AQUA + "Click to toggle"));
        
        inv.setItem(32, item(Material.BEACON, ChatColor.AQUA + "Announcements", 
            ChatColor.GRAY + "Game event messages",
            "",
            ChatColor.DARK_AQUA + "Click to toggle"));
        
        inv.setItem(34, item(Material.MUSIC_DISC_CAT, ChatColor.AQUA + "Sound Effects", 
            ChatColor.GRAY + "Game sounds",
            "",
            ChatColor.DARK_AQUA + "Click to toggle"));
        
        inv.setItem(44, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to main menu"));
        
        player.openInventory(inv);
    }

    // ==================== WAVE CONFIG ====================
    
    public void openWaveConfig(Player player) {
        // As in the global settings, the numbers in the lore are fixed text. handleWaveConfig acts
        // on slot 28, which opens the mob picker, and slot 44.
        Inventory inv = Bukkit.createInventory(null, 45, WAVE_CONFIG);
        
        inv.setItem(10, item(Material.ZOMBIE_HEAD, ChatColor.AQUA + "Base Mob Count", 
            ChatColor.GRAY + "Mobs in wave 1",
            ChatColor.GRAY + "Default: 5",
            "",
            ChatColor.DARK_AQUA + "Left-click: +1",
            ChatColor.DARK_AQUA + "Right-click: -1"));
        
        inv.setItem(12, item(Material.ARROW, ChatColor.AQUA + "Mob Scaling", 
            ChatColor.GRAY + "Extra mobs per wave",
            ChatColor.GRAY + "Default: +2 per wave",
            "",
            ChatColor.DARK_AQUA + "Left-click: +1",
            ChatColor.DARK_AQUA + "Right-click: -1"));
        
        inv.setItem(14, item(Material.GOLDEN_APPLE, ChatColor.AQUA + "Health Scaling", 
            ChatColor.GRAY + "HP increase per wave",
            ChatColor.GRAY + "Default: +10% per wave",
            "",
            ChatColor.DARK_AQUA + "Left-click: +5%",
            ChatColor.DARK_AQUA + "Right-click: -5%"));
        
        inv.setItem(16, item(Material.DIAMOND_SWORD, ChatColor.AQUA + "Damage Scaling", 
            ChatColor.GRAY + "Damage increase per wave",
            ChatColor.GRAY + "Default: +5% per wave",
            "",
            ChatColor.DARK_AQUA + "Left-click: +5%",
            ChatColor.DARK_AQUA + "Right-click: -5%"));
        
        inv.setItem(28, item(Material.SPAWNER, ChatColor.AQUA + "Mob Types", 
            ChatColor.GRAY + "Configure which mobs spawn",
            "",
            ChatColor.DARK_AQUA + "Click to configure"));
        
        inv.setItem(30, item(Material.WITHER_SKELETON_SKULL, ChatColor.AQUA + "Boss Waves", 
            ChatColor.GRAY + "Every X waves spawn boss",
            ChatColor.GRAY + "Default: Every 5 waves",
            "",
            ChatColor.DARK_AQUA + "Left-click: +1",
            ChatColor.DARK_AQUA + "Right-click: -1"));
        
        inv.setItem(32, item(Material.GOLD_INGOT, ChatColor.AQUA + "Wave Bonus Points", 
            ChatColor.GRAY + "Bonus for completing wave",
            ChatColor.GRAY + "Default: wave * 50",
            "",
            ChatColor.DARK_AQUA + "Left-click: +10",
            ChatColor.DARK_AQUA + "Right-click: -10"));
        
        inv.setItem(34, item(Material.ENDER_PEARL, ChatColor.AQUA + "Max Wave", 
            ChatColor.GRAY + "End game at wave X",
            ChatColor.GRAY + "Default: Unlimited",
            "",
            ChatColor.DARK_AQUA + "Left-click: +5",
            ChatColor.DARK_AQUA + "Right-click: -5"));
        
        inv.setItem(44, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to main menu"));
        
        player.openInventory(inv);
    }

    /**
     * Lists MobType constants in declaration order from slot 0, each tagged with its enum name,
     * with getMobIcon choosing the icon and the fixed line Enabled in the lore.
     */
    public void openMobSelect(Player player) {
        Inventory inv = Bukkit.createInventory(null, 45, MOB_SELECT);
        
        int slot = 0;
        for (MobType mob : MobType.values()) {
            ItemStack it = item(getMobIcon(mob), ChatColor.AQUA + mob.getDisplay(),
                ChatColor.GRAY + "Points: " + mob.getPoints(),
                ChatColor.GRAY + "Base HP: " + (int) mob.getBaseHealth(),
                "",
                ChatColor.GREEN + "Enabled",
                ChatColor.DARK_AQUA + "Click to toggle");
            setData(it, mob.name());
            inv.setItem(slot++, it);
            
            // Stops after 36 entries so that slots 36 to 44 stay free, with back at 44.
            if (slot >= 36) break;
        }
        
        inv.setItem(44, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to wave config"));
        
        player.openInventory(inv);
    }

    // ==================== KIT/SHOP SELECTION ====================
    
    public void openKitSelect(Player player, String arenaId) {
        // Stores the arena id, not a kit id, so handleKitSelect reads editing as an arena.
        editing.put(player.getUniqueId(), arenaId);
        
        Collection<Kit> kits = plugin.getKitManager().getAll();
        Inventory inv = Bukkit.createInventory(null, 36, KIT_SELECT);
        
        // None option
        inv.setItem(4, item(Material.BARRIER, ChatColor.RED + "No Kit", 
            ChatColor.GRAY + "Remove kit assignment", 
            "",
            ChatColor.DARK_AQUA + "Click to remove"));
        
        // Kits start on the second row, below the "No Kit" button at slot 4, and stop before the
        // back button at 35, so at most 26 are shown.
        int slot = 9;
        for (Kit kit : kits) {
            // Renamed like the kit list entries, with only the id and the assign hint as lore
            // before the hidden id.
            ItemStack it = kit.getIconItem();
            ItemMeta meta = it.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.AQUA + kit.getName());
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "ID: " + kit.getId());
                lore.add("");
                lore.add(ChatColor.DARK_AQUA + "Click to assign");
                meta.setLore(lore);
                it.setItemMeta(meta);
            }
            setData(it, kit.getId());
            inv.setItem(slot++, it);
            if (slot >= 35) break;
        }
        
        inv.setItem(35, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to arena"));
        
        player.openInventory(inv);
    }

    public void openShopSelect(Player player, String arenaId) {
        // Also stores the arena id; picking a shop here writes that shop's id onto the arena in
        // handleShopSelectClick.
        editing.put(player.getUniqueId(), arenaId);
        
        Collection<Shop> shops = plugin.getShopManager().getAll();
        Inventory inv = Bukkit.createInventory(null, 36, SHOP_SELECT);
        
        // Shops start at slot 9 and likewise stop at 26 entries, before slot 35.
        int slot = 9;
        for (Shop shop : shops) {
            // Every shop, the default one included, gets the same emerald icon and its id as
            // hidden data.
            ItemStack it = item(Material.EMERALD, ChatColor.AQUA + shop.getName(),
                ChatColor.GRAY + "ID: " + shop.getId(),
                ChatColor.GRAY + "Items: " + shop.getItems().size(),
                "",
                ChatColor.DARK_AQUA + "Click to assign");
            setData(it, shop.getId());
            inv.setItem(slot++, it);
            if (slot >= 35) break;
        }
        
        inv.setItem(35, item(Material.ARROW, ChatColor.GRAY + "Back", 
            "", ChatColor.DARK_AQUA + "Return to arena"));
        
        player.openInventory(inv);
    }

    // ==================== EVENT HANDLING ====================

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        // Only player clicks are handled; the pattern binds the clicker as a Player for every
        // handler below.
        if (!(e.getWhoClicked() instanceof Player player)) return;
        
        // Routing uses only the title, since the menus are created with no holder.
        String title = e.getView().getTitle();
        // getCurrentItem is the stack in the clicked slot, which list handlers read hidden ids
        // from.
        ItemStack it = e.getCurrentItem();
        ClickType click = e.getClick();
        
        // Clicks on empty slots or in the player's own inventory below a menu run no menu action.
        // In this plug-in's menus, whose titles all start in dark aqua, they are still cancelled,
        // so nothing is put into a menu.
        if (it == null || it.getType() == Material.AIR || e.getRawSlot() >= e.getView().getTopInventory().getSize()) {
            // Inventories with titles that do not start with dark aqua are left alone here, so
            // chests and other plug-ins' menus keep their normal behaviour.
            if (title.startsWith(ChatColor.DARK_AQUA.toString())) e.setCancelled(true);
            return;
        }
        
        // Main Menu
        if (title.equals(MAIN_MENU)) {
            // Every recognised menu cancels the click, so items cannot be taken out of the GUI.
            // Only clicks in the menu itself get here, so e.getSlot is a menu slot.
            e.setCancelled(true);
            handleMainMenu(player, e.getSlot());
            return;
        }
        
        // Arena List
        if (title.equals(ARENA_LIST)) {
            e.setCancelled(true);
            // List handlers get the top inventory's size so they can find buttons placed relative
            // to it, such as size - 5 and size - 1.
            handleArenaList(player, it, e.getSlot(), e.getView().getTopInventory().getSize(), click);
            return;
        }
        
        // Arena Edit
        if (title.startsWith(ARENA_EDIT)) {
            // Edit menus pass only the slot and click; the handler finds its arena through
            // editing.
            e.setCancelled(true);
            handleArenaEdit(player, e.getSlot(), click);
            return;
        }
        
        // Arena Settings
        if (title.startsWith(ARENA_SETTINGS)) {
            e.setCancelled(true);
            handleArenaSettings(player, e.getSlot(), click);
            return;
        }
        
        // Kit List
        if (title.equals(KIT_LIST)) {
            e.setCancelled(true);
            handleKitList(player, it, e.getSlot(), e.getView().getTopInventory().getSize(), click);
            return;
        }
        
        // Kit Edit
        if (title.startsWith(KIT_EDIT)) {
            e.setCancelled(true);
            handleKitEdit(player, e.getSlot(), click);
            return;
        }
        
        // Shop List
        if (title.equals(SHOP_LIST)) {
            e.setCancelled(true);
            handleShopList(player, it, e.getSlot(), e.getView().getTopInventory().getSize());
            return;
        }
        
        // Shop Edit
        if (title.startsWith(SHOP_EDIT)) {
            e.setCancelled(true);
            // The shop editor needs the item for hidden item ids as well as the size for its
            // bottom-row buttons.
            handleShopEdit(player, it, e.getSlot(), e.getView().getTopInventory().getSize(), click);
            return;
        }
        
        // Item Edit
        if (title.startsWith(ITEM_EDIT)) {
            e.setCancelled(true);
            handleItemEdit(player, e.getSlot(), click);
            return;
        }
        
        // Tier Select
        if (title.equals(TIER_SELECT)) {
            e.setCancelled(true);
            handleTierSelect(player, it, e.getSlot());
            return;
        }
        
        // Game List
        if (title.equals(GAME_LIST)) {
            e.setCancelled(true);
            // Game list clicks end or inspect live sessions, so the right-click check in
            // handleGameList decides between listing players and ending the game.
            handleGameList(player, it, e.getSlot(), e.getView().getTopInventory().getSize(), click);
            return;
        }
        
        // Global Settings
        if (title.equals(GLOBAL_SETTINGS)) {
            e.setCancelled(true);
            handleGlobalSettings(player, e.getSlot(), click);
            return;
        }
        
        // Wave Config
        if (title.equals(WAVE_CONFIG)) {
            e.setCancelled(true);
            handleWaveConfig(player, e.getSlot(), click);
            return;
        }
        
        // Mob Select
        if (title.equals(MOB_SELECT)) {
            e.setCancelled(true);
            handleMobSelect(player, it, e.getSlot());
            return;
        }
        
        // Kit Select
        if (title.equals(KIT_SELECT)) {
            e.setCancelled(true);
            handleKitSelect(player, it, e.getSlot());
            return;
        }
        
        // Shop Select
        if (title.equals(SHOP_SELECT)) {
            e.setCancelled(true);
            handleShopSelectClick(player, it, e.getSlot());
            return;
        }
    }

    // ==================== HANDLERS ====================
    
    private void handleMainMenu(Player player, int slot) {
        // Routes by slot; slots with no case do nothing beyond the cancel already done in onClick.
        switch (slot) {
            case 10 -> openArenaList(player);
            case 12 -> openKitList(player);
            case 14 -> openShopList(player);
            case 16 -> openGameList(player);
            case 28 -> openGlobalSettings(player);
            case 30 -> openWaveConfig(player);
            case 34 -> {
                player.closeInventory();
                // Reloads the config file first, then each manager reloads its data, and the
                // player gets one success message once all have run.
                plugin.reloadConfig();
                plugin.getArenaManager().load();
                plugin.getKitManager().load();
                plugin.getShopManager().load();
                Msg.success(player, "Plugin reloaded!");
            }
        }
    }
    
    private void handleArenaList(Player player, ItemStack it, int slot, int invSize, ClickType click) {
        // Buttons are checked before entries. Entries end above the bottom row, so a button slot
        // and an entry never coincide.
        if (slot == invSize - 5) {
            player.closeInventory();
            // Create only closes the menu and prints the command to use.
            Msg.info(player, "Use: /arena create <name>");
            return;
        }
        if (slot == invSize - 1) {
            openMain(player);
            return;
        }
        
        // Entries are found by their hidden id, not their slot. An arena deleted since the menu
        // opened gives null from get, and the click is ignored.
        String id = getData(it);
        if (id != null) {
            Arena arena = plugin.getArenaManager().get(id);
            if (arena != null) {
                if (click.isRightClick()) {
                    openArenaSettings(player, arena);
                } else {
                    openArenaEdit(player, arena);
                }
            }
        }
    }
    
    private void handleArenaEdit(Player player, int slot, ClickType click) {
        // With no stored id, or with the arena gone from the manager, the click is ignored.
        String id = editing.get(player.getUniqueId());
        if (id == null) return;
        
        Arena arena = plugin.getArenaManager().get(id);
        if (arena == null) return;
        
        switch (slot) {
            case 10 -> {
                // Toggle enabled
                arena.setEnabled(!arena.isEnabled());
                // Each change is saved at once and the menu is reopened so its lore shows the new
                // state.
                plugin.getArenaManager().save();
                openArenaEdit(player, arena);
            }
            case 12 -> {
                // Set spawn 1
                arena.setSpawn1(player.getLocation());
                plugin.getArenaManager().save();
                Msg.success(player, "Spawn 1 set!");
                openArenaEdit(player, arena);
            }
            case 14 -> {
                // Set spawn 2
                arena.setSpawn2(player.getLocation());
                plugin.getArenaManager().save();
                Msg.success(player, "Spawn 2 set!");
                openArenaEdit(player, arena);
            }
            case 16 -> {
                // Set lobby
                arena.setLobby(player.getLocation());
                plugin.getArenaManager().save();
                Msg.success(player, "Lobby set!");
                openArenaEdit(player, arena);
            }
            case 19 -> {
                // Cycle preset
                Preset[] presets = Preset.values();
                // Cycles through Preset in declaration order and wraps around: with three presets,
                // ordinal 2 becomes (2+1)%3 = 0, the first preset.
                int current = arena.getPreset().ordinal();
                arena.setPreset(presets[(current + 1) % presets.length]);
                plugin.getArenaManager().save();
                openArenaEdit(player, arena);
            }
            case 21 -> {
                // Cycle game mode
                GameMode[] modes = GameMode.values();
                int current = arena.getGameMode().ordinal();
                // Same wrap-around cycle over GameMode, moving one step forward on every click.
                arena.setGameMode(modes[(current + 1) % modes.length]);
                plugin.getArenaManager().save();
                openArenaEdit(player, arena);
            }
            case 23 -> {
                if (click.isShiftClick()) {
                    // Clear mob spawns
                    arena.clearMobSpawns();
                    plugin.getArenaManager().save();
                    Msg.success(player, "Mob spawns cleared!");
                } else {
                    // Add mob spawn at current location
                    arena.addMobSpawn(player.getLocation());
                    // Each plain click appends the admin's current location as another spawn; the
                    // total in the message is read after the add.
                    plugin.getArenaManager().save();
                    Msg.success(player, "Mob spawn added! Total: " + arena.getMobSpawns().size());
                }
                openArenaEdit(player, arena);
            }
            case 25 -> openArenaSettings(player, arena);
            // The kit and shop pickers get the arena id, which they store back into editing for
            // their own handlers.
            case 28 -> openKitSelect(player, arena.getId());
            case 30 -> openShopSelect(player, arena.getId());
            case 32 -> {
                // The menu is closed in both cases; the teleport happens only when spawn 1 is set,
                // and otherwise only an error is shown.
                player.closeInventory();
                if (arena.getSpawn1() != null) {
                    player.teleport(arena.getSpawn1());
                    Msg.success(player, "Teleported to " + arena.getName());
                } else {
                    Msg.error(player, "No spawn set!");
                }
            }
            case 34 -> {
                // Clone arena
                String newId = arena.getId() + "_copy";
                Arena copy = plugin.getArenaManager().create(newId);
                if (copy != null) {
                    copy.setName(arena.getName() + " Copy");
                    copy.setPreset(arena.getPreset());
                    copy.setGameMode(arena.getGameMode());
                    copy.setSpawn1(arena.getSpawn1());
                    copy.setSpawn2(arena.getSpawn2());
                    copy.setLobby(arena.getLobby());
                    arena.getMobSpawns().forEach(copy::addMobSpawn);
                    copy.setShopId(arena.getShopId());
                    copy.setMinPlayers(arena.getMinPlayers());
                    copy.setMaxPlayers(arena.getMaxPlayers());
                    // One save covers all the setter calls above. Opening the editor on the copy
                    // also points editing at the new id.
                    plugin.getArenaManager().save();
                    Msg.success(player, "Arena cloned as " + newId);
                    openArenaEdit(player, copy);
                }
            }
            case 49 -> {
                // A plain click only warns, so deletion needs a shift-click as confirmation. After
                // deleting, the arena list is shown because this arena's editor no longer has an
                // arena behind it.
                if (click.isShiftClick()) {
                    plugin.getArenaManager().delete(id);
                    Msg.success(player, "Arena deleted!");
                    openArenaList(player);
                } else {
                    Msg.error(player, "Shift-click to confirm deletion!");
                }
            }
            case 53 -> openArenaList(player);
        }
    }
    
    private void handleArenaSettings(Player player, int slot, ClickType click) {
        String id = editing.get(player.getUniqueId());
        if (id == null) return;
        
        Arena arena = plugin.getArenaManager().get(id);
        if (arena == null) return;
        
        switch (slot) {
            case 10 -> {
                // Left-click adds one and any other click subtracts one, then the result is
                // clamped to 1..max. With min 2 and max 4, a left click gives 3; at 4 a left click
                // stays 4; at 1 a right click stays 1.
                int val = arena.getMinPlayers() + (click.isLeftClick() ? 1 : -1);
                arena.setMinPlayers(Math.max(1, Math.min(val, arena.getMaxPlayers())));
                plugin.getArenaManager().save();
                openArenaSettings(player, arena);
            }
            case 12 -> {
                int val = arena.getMaxPlayers() + (click.isLeftClick() ? 1 : -1);
                // Max is clamped to min..100, so it never drops below min: with min 3 and max 3 a
                // right click stays 3, and 100 is the ceiling.
                arena.setMaxPlayers(Math.max(arena.getMinPlayers(), Math.min(val, 100)));
                plugin.getArenaManager().save();
                openArenaSettings(player, arena);
            }
            case 44 -> openArenaEdit(player, arena);
        }
    }
    
    private void handleKitList(Player player, ItemStack it, int slot, int invSize, ClickType click) {
        if (slot == invSize - 5) {
            // Like arena creation, kit creation only prints a command hint after closing the menu.
            player.closeInventory();
            Msg.info(player, "Use: /kit create <name>");
            return;
        }
        if (slot == invSize - 1) {
            openMain(player);
            return;
        }
        
        String id = getData(it);
        if (id != null) {
            Kit kit = plugin.getKitManager().get(id);
            if (kit != null) {
                if (click.isRightClick()) {
                    // Right-click applies the kit to the admin straight away as a preview; any
                    // other click opens the kit editor.
                    kit.apply(player);
                    Msg.success(player, "Kit previewed!");
                } else {
                    openKitEdit(player, kit);
                }
            }
        }
    }
    
    private void handleKitEdit(Player player, int slot, ClickType click) {
        String id = editing.get(player.getUniqueId());
        if (id == null) return;
        
        Kit kit = plugin.getKitManager().get(id);
        if (kit == null) return;
        
        switch (slot) {
            case 19 -> {
                // Update items
                kit.setItems(player.getInventory().getContents().clone());
                kit.setArmor(player.getInventory().getArmorContents().clone());
                plugin.getKitManager().save();
                Msg.success(player, "Kit items updated!");
                openKitEdit(player, kit);
            }
            case 21 -> {
                // Set icon
                ItemStack held = player.getInventory().getItemInMainHand();
                if (held.getType() != Material.AIR) {
                    // Only the material name is passed to setIcon. With an empty hand nothing is
                    // saved, but the menu still reopens.
                    kit.setIcon(held.getType().name());
                    plugin.getKitManager().save();
                    Msg.success(player, "Kit icon updated!");
                }
                openKitEdit(player, kit);
            }
            case 23 -> {
                // Applies the kit to the admin without saving anything or reopening the menu.
                kit.apply(player);
                Msg.success(player, "Kit applied!");
            }
            case 40 -> {
                if (click.isShiftClick()) {
                    plugin.getKitManager().delete(id);
                    Msg.success(player, "Kit deleted!");
                    openKitList(player);
                } else {
                    Msg.error(player, "Shift-click to confirm deletion!");
                }
            }
            case 44 -> openKitList(player);
        }
    }
    
    private void handleShopList(Player player, ItemStack it, int slot, int invSize) {
        if (slot == invSize - 5) {
            player.closeInventory();
            // Shops are created through an /arena subcommand, so the hint differs from the kit and
            // arena ones.
            Msg.info(player, "Use: /arena shop create <name>");
            return;
        }
        if (slot == invSize - 1) {
            openMain(player);
            return;
        }
        
        String id = getData(it);
        if (id != null) {
            Shop shop = plugin.getShopManager().get(id);
            if (shop != null) {
                openShopEdit(player, shop);
            }
        }
    }
    
    private void handleShopEdit(Player player, ItemStack it, int slot, int invSize, ClickType click) {
        String id = editing.get(player.getUniqueId());
        if (id == null) return;
        
        Shop shop = plugin.getShopManager().get(id);
        if (shop == null) return;
        
        // Buttons are tested before entries and each one returns, so the hidden-id path below only
        // runs for item entries.
        if (slot == invSize - 8) {
            // Add item from hand
            ItemStack held = player.getInventory().getItemInMainHand();
            if (held.getType() != Material.AIR) {
                // The new id is the lowercased material name plus the clock in milliseconds modulo
                // 10000, so DIAMOND_SWORD at a time ending in 01234 gives diamond_sword_1234, and
                // one ending in 00042 gives diamond_sword_42 with no padding.
                String itemId = held.getType().name().toLowerCase() + "_" + System.currentTimeMillis() % 10000;
                ShopItem shopItem = new ShopItem(itemId);
                shopItem.setName(formatName(held.getType().name()));
                shopItem.setMaterial(held.getType());
                // The held stack is cloned, so the shop keeps its own copy with amount and meta.
                // New items start at the STARTER tier with a cost of 100.
                shopItem.setItem(held.clone());
                shopItem.setTier(ShopTier.STARTER);
                shopItem.setCost(100);
                shop.addItem(shopItem);
                plugin.getShopManager().save();
                Msg.success(player, "Item added!");
            }
            // The menu reopens whether or not an item was added, so an empty hand just refreshes
            // it.
            openShopEdit(player, shop);
            return;
        }
        
        if (slot == invSize - 4) {
            // Sort button: only reopens the shop
            Msg.info(player, "Sorting by tier...");
            openShopEdit(player, shop);
            return;
        }
        
        // The id check matches openShopEdit leaving size - 2 empty for the default shop.
        if (slot == invSize - 2 && !id.equals("default")) {
            if (click.isShiftClick()) {
                plugin.getShopManager().delete(id);
                Msg.success(player, "Shop deleted!");
                openShopList(player);
            } else {
                Msg.error(player, "Shift-click to confirm deletion!");
            }
            return;
        }
        
        if (slot == invSize - 1) {
            openShopList(player);
            return;
        }
        
        // Handle item click
        String itemId = getData(it);
        if (itemId != null) {
            ShopItem shopItem = shop.getItem(itemId);
            if (shopItem != null) {
                // Shift is tested before right, so a shift-right-click removes the item instead of
                // changing its tier.
                if (click.isShiftClick()) {
                    shop.removeItem(itemId);
                    plugin.getShopManager().save();
                    Msg.success(player, "Item removed!");
                    openShopEdit(player, shop);
                } else if (click.isRightClick()) {
                    // Cycle tier
                    ShopTier[] tiers = ShopTier.values();
                    // Cycles tiers in declaration order and wraps from the last tier back to the
                    // first.
                    int current = shopItem.getTier().ordinal();
                    shopItem.setTier(tiers[(current + 1) % tiers.length]);
                    plugin.getShopManager().save();
                    Msg.success(player, "Tier: " + shopItem.getTier().getFormatted());
                    openShopEdit(player, shop);
                } else {
                    openItemEdit(player, shop, shopItem);
                }
            }
        }
    }
    
    private void handleItemEdit(Player player, int slot, ClickType click) {
        String shopId = editing.get(player.getUniqueId());
        String itemId = editingItem.get(player.getUniqueId());
        // Both ids must be stored and must still resolve to a shop and an item in it; otherwise
        // the click is ignored.
        if (shopId == null || itemId == null) return;
        
        Shop shop = plugin.getShopManager().get(shopId);
        if (shop == null) return;
        
        ShopItem shopItem = shop.getItem(itemId);
        if (shopItem == null) return;
        
        switch (slot) {
            case 19 -> {
                // Cost
                int delta = click.isShiftClick() ? 100 : 10;
                if (click.isRightClick()) delta = -delta;
                shopItem.setCost(Math.max(0, shopItem.getCost() + delta));
                plugin.getShopManager().save();
                openItemEdit(player, shop, shopItem);
            }
            // The tier slot opens the full picker, unlike right-click in the shop editor, which
            // steps to the next tier.
            case 21 -> openTierSelect(player, shopId, itemId);
            case 23 -> {
                // Max purchases
                if (click.isShiftClick()) {
                    shopItem.setMaxPurchases(-1);
                } else {
                    int delta = click.isLeftClick() ? 1 : -1;
                    // Floored at -1, so a right click from 0 reaches Unlimited and a left click
                    // from -1 gives 0.
                    shopItem.setMaxPurchases(Math.max(-1, shopItem.getMaxPurchases() + delta));
                }
                plugin.getShopManager().save();
                openItemEdit(player, shop, shopItem);
            }
            case 29 -> {
                // Cycle type
                ShopItem.Type[] types = ShopItem.Type.values();
                int current = shopItem.getType().ordinal();
                // Cycles ShopItem.Type in declaration order with the same wrap-around as the tier
                // and preset cycles.
                shopItem.setType(types[(current + 1) % types.length]);
                plugin.getShopManager().save();
                openItemEdit(player, shop, shopItem);
            }
            case 31 -> {
                // Update item from hand
                ItemStack held = player.getInventory().getItemInMainHand();
                if (held.getType() != Material.AIR) {
                    // The held stack is cloned so the item keeps its own copy. The shop item's
                    // name is not changed here, unlike when an item is first added.
                    shopItem.setItem(held.clone());
                    shopItem.setMaterial(held.getType());
                    plugin.getShopManager().save();
                    Msg.success(player, "Item updated!");
                }
                openItemEdit(player, shop, shopItem);
            }
            case 44 -> openShopEdit(player, shop);
        }
    }
    
    private void handleTierSelect(Player player, ItemStack it, int slot) {
        // Back is checked first. It reopens the item editor only when the shop and item still
        // exist; otherwise the picker stays open.
        if (slot == 22) {
            String shopId = editing.get(player.getUniqueId());
            String itemId = editingItem.get(player.getUniqueId());
            if (shopId != null && itemId != null) {
                Shop shop = plugin.getShopManager().get(shopId);
                ShopItem shopItem = shop != null ? shop.getItem(itemId) : null;
                if (shop != null && shopItem != null) {
                    openItemEdit(player, shop, shopItem);
                }
            }
            return;
        }
        
        String tierName = getData(it);
        if (tierName != null) {
            String shopId = editing.get(player.getUniqueId());
            String itemId = editingItem.get(player.getUniqueId());
            if (shopId != null && itemId != null) {
                Shop shop = plugin.getShopManager().get(shopId);
                ShopItem shopItem = shop != null ? shop.getItem(itemId) : null;
                if (shopItem != null) {
                    // Turns the stored enum name back into a tier through ShopTier.fromName before
                    // saving.
                    shopItem.setTier(ShopTier.fromName(tierName));
                    plugin.getShopManager().save();
                    Msg.success(player, "Tier set to " + shopItem.getTier().getFormatted());
                    openItemEdit(player, shop, shopItem);
                }
            }
        }
    }
    
    private void handleGameList(Player player, ItemStack it, int slot, int invSize, ClickType click) {
        if (slot == invSize - 1) {
            openMain(player);
            return;
        }
        
        String id = getData(it);
        if (id != null) {
            GameSession session = plugin.getGameManager().getSession(id);
            if (session != null) {
                if (click.isRightClick()) {
                    // List players
                    Msg.info(player, "Players in " + id + ":");
                    // Lists only the players Bukkit finds online by UUID, with each one's points
                    // in this session.
                    for (UUID uuid : session.getPlayers()) {
                        Player p = Bukkit.getPlayer(uuid);
                        if (p != null) {
                            Msg.send(player, " - " + p.getName() + " (pts: " + session.getPoints().getPoints(uuid) + ")");
                        }
                    }
                } else {
                    // Any click other than a right-click ends the session, with no shift-click
                    // needed, and the list is rebuilt from the sessions still active.
                    session.end();
                    Msg.success(player, "Game ended!");
                    openGameList(player);
                }
            }
        }
    }
    
    private void handleGlobalSettings(Player player, int slot, ClickType click) {
        // Only the back button is handled
        if (slot == 44) {
            openMain(player);
            return;
        }
    }
    
    private void handleWaveConfig(Player player, int slot, ClickType click) {
        // Slot 28 opens the mob picker and slot 44 returns to the main menu; other slots do
        // nothing.
        if (slot == 28) {
            openMobSelect(player);
            return;
        }
        if (slot == 44) {
            openMain(player);
            return;
        }
    }
    
    private void handleMobSelect(Player player, ItemStack it, int slot) {
        // Back is checked before hidden data because the back arrow carries none.
        if (slot == 44) {
            openWaveConfig(player);
            return;
        }
        
        String mobName = getData(it);
        if (mobName != null) {
            // Only reports the toggle; nothing is stored
            Msg.info(player, "Toggled " + mobName);
            // Reopening rebuilds the menu from MobType, so every entry still reads Enabled.
            openMobSelect(player);
        }
    }
    
    private void handleKitSelect(Player player, ItemStack it, int slot) {
        // editing holds the arena id here, stored by openKitSelect.
        String arenaId = editing.get(player.getUniqueId());
        if (arenaId == null) return;
        
        Arena arena = plugin.getArenaManager().get(arenaId);
        if (arena == null) return;
        
        // Back at 35 returns to the arena editor of the same arena.
        if (slot == 35) {
            openArenaEdit(player, arena);
            return;
        }
        
        // Kit assignment is only reported, not stored on the arena
        if (slot == 4) {
            Msg.success(player, "Kit removed from arena");
            openArenaEdit(player, arena);
            return;
        }
        
        String kitId = getData(it);
        if (kitId != null) {
            Msg.success(player, "Kit " + kitId + " assigned to arena");
            openArenaEdit(player, arena);
        }
    }
    
    private void handleShopSelectClick(Player player, ItemStack it, int slot) {
        String arenaId = editing.get(player.getUniqueId());
        if (arenaId == null) return;
        
        Arena arena = plugin.getArenaManager().get(arenaId);
        if (arena == null) return;
        
        if (slot == 35) {
            openArenaEdit(player, arena);
            return;
        }
        
        String shopId = getData(it);
        if (shopId != null) {
            // Stores the picked shop id on the arena and saves, then returns to the arena editor,
            // whose Assign Shop lore shows the new id.
            arena.setShopId(shopId);
            plugin.getArenaManager().save();
            Msg.success(player, "Shop " + shopId + " assigned to arena");
            openArenaEdit(player, arena);
        }
    }

    // ==================== HELPERS ====================
    
    private Material getMobIcon(MobType mob) {
        // An exhaustive switch over MobType with no default, so adding a constant makes this fail
        // to compile until it gets an icon.
        return switch (mob) {
            case ZOMBIE -> Material.ZOMBIE_HEAD;
            case SKELETON -> Material.SKELETON_SKULL;
            case SPIDER -> Material.SPIDER_EYE;
            case CREEPER -> Material.CREEPER_HEAD;
            case ENDERMAN -> Material.ENDER_PEARL;
            case WITCH -> Material.SPLASH_POTION;
            case BLAZE -> Material.BLAZE_ROD;
            case WITHER_SKELETON -> Material.WITHER_SKELETON_SKULL;
            case PIGLIN_BRUTE -> Material.GOLDEN_AXE;
            case VINDICATOR -> Material.IRON_AXE;
            case RAVAGER -> Material.RAVAGER_SPAWN_EGG;
            case WARDEN -> Material.SCULK_SHRIEKER;
        };
    }
    
    private String formatName(String name) {
        // Lowercases, splits on underscores and capitalises each word: DIAMOND_SWORD becomes
        // Diamond Sword. Empty pieces from doubled underscores are skipped, and trim drops the
        // trailing space.
        String[] words = name.toLowerCase().split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1)).append(" ");
            }
        }
        return sb.toString().trim();
    }
    
    /**
     * Builds a named display item of one unit. Empty lore strings are dropped, so the "" spacers
     * passed by the menus and the empty line for non-default shops never appear.
     */
    private ItemStack item(Material material, String name, String... lore) {
        ItemStack it = new ItemStack(material);
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> loreList = new ArrayList<>();
            for (String line : lore) {
                if (!line.isEmpty()) {
                    loreList.add(line);
                }
            }
            meta.setLore(loreList);
            it.setItemMeta(meta);
        }
        return it;
    }
    
    /**
     * Appends the id as a new last lore line in black, magic-formatted text, so it shows as
     * scrambled characters. A null item or missing meta leaves the item unchanged.
     */
    private void setData(ItemStack it, String data) {
        if (it == null) return;
        ItemMeta meta = it.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.getLore();
            if (lore == null) lore = new ArrayList<>();
            // Adding the empty string turns the two ChatColor values into joined text. The same
            // prefix is what getData tests for.
            lore.add(ChatColor.BLACK + "" + ChatColor.MAGIC + data);
            meta.setLore(lore);
            it.setItemMeta(meta);
        }
    }
    
    /**
     * Reads only the last lore line. It returns null for items without meta or lore, or whose last
     * line lacks the marker, and that is how buttons are told apart from entries.
     */
    private String getData(ItemStack it) {
        if (it == null || !it.hasItemMeta()) return null;
        ItemMeta meta = it.getItemMeta();
        if (meta == null || !meta.hasLore()) return null;
        List<String> lore = meta.getLore();
        if (lore == null || lore.isEmpty()) return null;
        String last = lore.get(lore.size() - 1);
        if (last.startsWith(ChatColor.BLACK + "" + ChatColor.MAGIC)) {
            // The marker is two colour codes of two characters each, a section sign plus a code
            // letter, so substring(4) removes it; stripColor then removes any codes that are left.
            return ChatColor.stripColor(last.substring(4));
        }
        return null;
    }
    
    /**
     * %.0f rounds each coordinate to a whole number, so 10.6, 64.0, -3.2 gives 11, 64, -3. A null
     * location gives Not set.
     */
    private String locStr(Location loc) {
        if (loc == null) return "Not set";
        return String.format("%.0f, %.0f, %.0f", loc.getX(), loc.getY(), loc.getZ());
    }
}

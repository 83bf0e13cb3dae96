/*
 * Builds three chest menus (arena list, kit list and duel settings) and handles clicks in them,
 * telling the menus apart by their titles. Each selectable item carries an id in a hidden last
 * lore line: an arena id, a kit id or the challenged player's name. setData writes that line and
 * getData reads it back. An arena click queues the player for that arena, and a kit click only
 * confirms the choice. Duel-menu clicks open the other two menus or send the challenge through the
 * duel command.
 */
package AM.arenaMaker.gui;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MenuManager implements Listener {
    
    private final ArenaMaker plugin;
    /**
     * These titles both name the created inventories and identify them in onClick, so a change
     * here changes both.
     */
    private final String ARENA_MENU = ChatColor.DARK_AQUA + "Select Arena";
    private final String KIT_MENU = ChatColor.DARK_AQUA + "Select Kit";
    private final String DUEL_MENU = ChatColor.DARK_AQUA + "Duel Settings";
    
    public MenuManager(ArenaMaker plugin) {
        this.plugin = plugin;
        // Each instance registers itself as a listener when constructed.
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    // Open arena selection menu
    public void openArenaMenu(Player player) {
        List<Arena> arenas = plugin.getArenaManager().getAll().stream()
            .filter(Arena::isEnabled)
            .toList();
        
        // One row more than the count fills: 0 arenas give 9 slots, 9 arenas give 18, 20 give 27.
        // The size is capped at 54.
        int size = Math.min(54, ((arenas.size() / 9) + 1) * 9);
        Inventory inv = Bukkit.createInventory(null, Math.max(9, size), ARENA_MENU);
        
        int slot = 0;
        for (Arena arena : arenas) {
            ItemStack item = createItem(
                arena.getPreset().getFloor(),
                ChatColor.AQUA + arena.getName(),
                ChatColor.GRAY + "Preset: " + arena.getPreset().getDisplay(),
                ChatColor.GRAY + "Status: " + 
                    (plugin.getDuelManager().isArenaBusy(arena.getId()) ? 
                        ChatColor.RED + "In Use" : ChatColor.GREEN + "Available"),
                "",
                ChatColor.DARK_AQUA + "Click to select"
            );
            // The id line is appended after the visible lore, so getData finds it as the last
            // line.
            setData(item, arena.getId());
            // Past 54 enabled arenas the rest are not shown, as setItem would run beyond the
            // inventory.
            inv.setItem(slot++, item);
            if (slot >= inv.getSize()) break;
        }
        
        player.openInventory(inv);
    }
    
    // Open kit selection menu
    public void openKitMenu(Player player) {
        Collection<Kit> kits = plugin.getKitManager().getAll();
        
        int size = Math.min(54, ((kits.size() / 9) + 1) * 9);
        Inventory inv = Bukkit.createInventory(null, Math.max(9, size), KIT_MENU);
        
        int slot = 0;
        for (Kit kit : kits) {
            // The kit's icon item gets a new name and lore here, and the id line goes last.
            ItemStack item = kit.getIconItem();
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.AQUA + kit.getName());
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "ID: " + kit.getId());
                lore.add("");
                lore.add(ChatColor.DARK_AQUA + "Click to select");
                meta.setLore(lore);
                item.setItemMeta(meta);
            }
            setData(item, kit.getId());
            inv.setItem(slot++, item);
            // Stops at the inventory size, so kits beyond 54 are not shown.
            if (slot >= inv.getSize()) break;
        }
        
        player.openInventory(inv);
    }
    
    // Open duel settings menu
    public void openDuelMenu(Player player, Player target) {
        // Three rows of 27 slots. The buttons sit at 11, 13 and 15 in the middle row and at 22 in
        // the bottom row, and onClick matches those same numbers.
        Inventory inv = Bukkit.createInventory(null, 27, DUEL_MENU);
        
        // Kit selection
        inv.setItem(11, createItem(Material.DIAMOND_SWORD,
            ChatColor.AQUA + "Select Kit",
            ChatColor.GRAY + "Choose your kit",
            "",
            ChatColor.DARK_AQUA + "Click to select"));
        
        // Arena selection
        inv.setItem(13, createItem(Material.MAP,
            ChatColor.AQUA + "Select Arena",
            ChatColor.GRAY + "Choose an arena",
            "",
            ChatColor.DARK_AQUA + "Click to select"));
        
        // Wager
        inv.setItem(15, createItem(Material.GOLD_INGOT,
            ChatColor.AQUA + "Set Wager",
            ChatColor.GRAY + "Current: $0",
            "",
            ChatColor.DARK_AQUA + "Click to change"));
        
        // Send challenge
        inv.setItem(22, createItem(Material.EMERALD,
            ChatColor.GREEN + "Send Challenge",
            ChatColor.GRAY + "To: " + target.getName(),
            "",
            ChatColor.DARK_AQUA + "Click to send"));
        
        // Stores only the target's name, so the player is looked up again on click and nothing
        // happens if they have left.
        setData(inv.getItem(22), target.getName());
        
        player.openInventory(inv);
    }
    
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        
        // Menus are recognised only by their title text, since they are created with no holder.
        String title = event.getView().getTitle();
        ItemStack item = event.getCurrentItem();
        
        if (item == null || item.getType() == Material.AIR) return;
        
        if (title.equals(ARENA_MENU)) {
            event.setCancelled(true);
            // Items without the hidden line, such as those in the player's own inventory, give
            // null and are ignored.
            String arenaId = getData(item);
            if (arenaId != null) {
                player.closeInventory();
                Arena arena = plugin.getArenaManager().get(arenaId);
                if (arena != null) {
                    // Selecting an arena goes straight to the queue; a disabled or deleted arena
                    // id finds nothing and does nothing.
                    plugin.getQueueManager().addToQueue(player, arena);
                }
            }
        } else if (title.equals(KIT_MENU)) {
            event.setCancelled(true);
            String kitId = getData(item);
            if (kitId != null) {
                player.closeInventory();
                Kit kit = plugin.getKitManager().get(kitId);
                if (kit != null) {
                    // Only a confirmation message is sent; the choice is not stored in this class.
                    Msg.success(player, "Selected kit: " + Msg.accent(kit.getName()));
                }
            }
        } else if (title.equals(DUEL_MENU)) {
            event.setCancelled(true);
            // The raw slot, so a click in the player's own inventory matches no button.
            int slot = event.getRawSlot();
            
            if (slot == 11) { // Kit
                // Opening another menu replaces the duel menu, which is not reopened afterwards.
                openKitMenu(player);
            } else if (slot == 13) { // Arena
                openArenaMenu(player);
            } else if (slot == 22) { // Send challenge
                String targetName = getData(item);
                if (targetName != null) {
                    // Returns null when no online player matches the name, and then the click does
                    // nothing.
                    Player target = Bukkit.getPlayer(targetName);
                    if (target != null) {
                        player.closeInventory();
                        // The challenge is sent by running "duel <name>" as the clicking player,
                        // so the duel command's own checks apply.
                        player.performCommand("duel " + target.getName());
                    }
                }
            }
        }
    }
    
    /**
     * The lore is copied line by line, so an empty string gives a blank spacer line.
     */
    private ItemStack createItem(Material material, String name, String... lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> loreList = new ArrayList<>();
            for (String line : lore) loreList.add(line);
            meta.setLore(loreList);
            item.setItemMeta(meta);
        }
        return item;
    }
    
    private void setData(ItemStack item, String data) {
        if (item == null) return;
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.getLore();
            if (lore == null) lore = new ArrayList<>();
            // Black followed by the magic format code hides and scrambles the text in the client.
            // Each ChatColor prefix is two characters, so the marker takes four.
            lore.add(ChatColor.BLACK + "" + ChatColor.MAGIC + data);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
    }
    
    private String getData(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasLore()) return null;
        List<String> lore = meta.getLore();
        if (lore == null || lore.isEmpty()) return null;
        
        // Only the last lore line is checked, so setData must be the last thing written to an
        // item's lore.
        String last = lore.get(lore.size() - 1);
        if (last.startsWith(ChatColor.BLACK + "" + ChatColor.MAGIC)) {
            // substring(4) drops the two two-character codes, and stripColor removes any others.
            // For example, "§0§kdesert" gives "desert".
            return ChatColor.stripColor(last.substring(4));
        }
        return null;
    }
}

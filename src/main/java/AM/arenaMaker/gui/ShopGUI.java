/*
 * Shows a shop as a chest menu and processes purchases made from it. open builds each ShopItem's
 * display from the player's points, the current wave and the session's price multiplier. It tags
 * each item with its id in a hidden last lore line, and puts an info item and a close button in
 * the bottom row. onClick recognises the menu by its title and reads the id back. It then checks
 * the unlock wave, the purchase limit and the player's points, deducts the cost, gives the item,
 * records the purchase and reopens the menu so prices and points are refreshed.
 */
package AM.arenaMaker.gui;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.game.GameSession;
import AM.arenaMaker.shop.Shop;
import AM.arenaMaker.shop.ShopItem;
import AM.arenaMaker.shop.ShopTier;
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

public class ShopGUI implements Listener {
    
    private final ArenaMaker plugin;
    private final String SHOP_TITLE = ChatColor.DARK_AQUA + "Wave Shop";
    
    public ShopGUI(ArenaMaker plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    public void open(Player player, Shop shop) {
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        // Without a session, the player sees 0 points, wave 0 and a multiplier of 1.0, and the
        // info item shows no tier.
        int playerPoints = session != null ? session.getPoints().getPoints(player.getUniqueId()) : 0;
        int currentWave = session != null ? session.getCurrentWave() : 0;
        double priceMult = session != null ? session.getPriceMult() : 1.0;
        
        Collection<ShopItem> items = shop.getItems();
        // At least three rows, otherwise one more row than the item count fills: 20 items give 27
        // slots, 30 give 36, and the size is capped at 54.
        int size = Math.max(27, ((items.size() / 9) + 1) * 9);
        size = Math.min(54, size);
        
        Inventory inv = Bukkit.createInventory(null, size, SHOP_TITLE);
        
        int slot = 0;
        for (ShopItem item : items) {
            ItemStack display = item.getDisplayItem(currentWave, playerPoints, priceMult);
            // Add item ID to lore
            addItemId(display, item.getId());
            inv.setItem(slot++, display);
            // Items stop at size - 9 so the bottom row stays free, which means 27 slots hold at
            // most 18 items.
            if (slot >= size - 9) break; // Leave room for info
        }
        
        // Info items
        ItemStack info = new ItemStack(Material.GOLD_INGOT);
        ItemMeta infoMeta = info.getItemMeta();
        if (infoMeta != null) {
            List<String> infoLore = new ArrayList<>();
            infoMeta.setDisplayName(ChatColor.GREEN + "Your Points: " + playerPoints);
            infoLore.add(ChatColor.GRAY + "Wave: " + currentWave);
            if (session != null) {
                // The tier shown is the highest one unlocked at the current wave.
                ShopTier highest = ShopTier.getHighestUnlocked(currentWave);
                infoLore.add(highest.getColor() + "Tier: " + highest.getDisplay());
            }
            infoMeta.setLore(infoLore);
            info.setItemMeta(infoMeta);
        }
        // The info item goes in the middle of the bottom row (size - 5) and the close button in
        // its last slot (size - 1). onClick checks these same slots.
        inv.setItem(size - 5, info);
        
        // Close button
        ItemStack close = new ItemStack(Material.BARRIER);
        ItemMeta closeMeta = close.getItemMeta();
        if (closeMeta != null) {
            closeMeta.setDisplayName(ChatColor.RED + "Close");
            close.setItemMeta(closeMeta);
        }
        inv.setItem(size - 1, close);
        
        player.openInventory(inv);
    }
    
    private void addItemId(ItemStack item, String id) {
        if (item == null) return;
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            List<String> lore = meta.getLore();
            if (lore == null) lore = new ArrayList<>();
            // Same marker format as getItemId reads back: black and magic codes, then the id, as
            // the last lore line.
            lore.add(ChatColor.BLACK + "" + ChatColor.MAGIC + id);
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
    }
    
    @EventHandler
    public void onClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!event.getView().getTitle().equals(SHOP_TITLE)) return;
        
        // Every click in this view is cancelled, including clicks in the player's own inventory,
        // so no item can be moved.
        event.setCancelled(true);
        
        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        
        // Close button, told apart by its slot, since a shop item may show the same material
        int size = event.getView().getTopInventory().getSize();
        if (event.getRawSlot() == size - 1) {
            player.closeInventory();
            return;
        }
        
        // Info item
        if (event.getRawSlot() == size - 5) {
            return;
        }
        
        // Find item ID from lore
        String itemId = getItemId(clicked);
        if (itemId == null) return;
        
        // Get session
        GameSession session = plugin.getGameManager().getPlayerSession(player.getUniqueId());
        if (session == null) {
            Msg.error(player, "You're not in a game.");
            player.closeInventory();
            return;
        }
        
        // Get shop
        Shop shop = session.getShop();
        // The item is looked up in the session's shop, or in the default shop if the session has
        // none, and not in the shop passed to open.
        if (shop == null) {
            shop = plugin.getShopManager().getDefault();
        }
        
        ShopItem shopItem = shop.getItem(itemId);
        if (shopItem == null) {
            Msg.error(player, "Item not found.");
            return;
        }
        
        // Purchase
        int currentWave = session.getCurrentWave();
        double priceMult = session.getPriceMult();
        int playerPoints = session.getPoints().getPoints(player.getUniqueId());
        // Purchase counts are kept per player and item by the shop manager.
        int purchases = plugin.getShopManager().getPurchaseCount(player.getUniqueId(), itemId);
        
        int adjustedCost = shopItem.getAdjustedCost(priceMult);
        
        // The checks run in order (unlock wave, purchase limit, then points), and only the first
        // one that fails sends its message.
        if (!shopItem.isUnlocked(currentWave)) {
            Msg.error(player, "Unlocks at wave " + shopItem.getTier().getWaveUnlock() + ".");
            return;
        }
        
        // A max of 0 or less means the item has no purchase limit.
        if (shopItem.getMaxPurchases() > 0 && purchases >= shopItem.getMaxPurchases()) {
            Msg.error(player, "Max purchases reached for this item.");
            return;
        }
        
        if (playerPoints < adjustedCost) {
            Msg.error(player, "Not enough points! Need " + adjustedCost + ".");
            return;
        }
        
        // Deduct points and give item
        if (!session.getPoints().removePoints(player, adjustedCost)) {
            Msg.error(player, "Failed to purchase.");
            return;
        }
        
        shopItem.give(player);
        // The purchase is counted only after the item has been given, so a failed check above
        // never uses up the limit.
        plugin.getShopManager().addPurchase(player.getUniqueId(), itemId);
        
        Msg.success(player, "Purchased " + Msg.accent(shopItem.getName()) + "!");
        
        // Refresh shop
        open(player, shop);
    }
    
    private String getItemId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasLore()) return null;
        List<String> lore = meta.getLore();
        if (lore == null || lore.isEmpty()) return null;
        
        // Last line contains hidden ID
        String last = lore.get(lore.size() - 1);
        if (last.startsWith(ChatColor.BLACK + "" + ChatColor.MAGIC)) {
            // Drops the four-character black-and-magic prefix and strips any remaining colour
            // codes to get the id.
            return ChatColor.stripColor(last.substring(4));
        }
        return null;
    }
}

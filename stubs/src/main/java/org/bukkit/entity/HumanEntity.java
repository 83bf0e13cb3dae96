package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

/** Stand-in for a human: an inventory, an open inventory view and a game mode. */
public class HumanEntity extends LivingEntity {

    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;
    private GameMode gameMode = GameMode.SURVIVAL;

    protected HumanEntity(UUID uuid, Location location) {
        super(uuid, location, 20.0, 0);
    }

    public PlayerInventory getInventory() { return inventory; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    public InventoryView openInventory(Inventory top) {
        openView = new InventoryView(this, top);
        return openView;
    }

    /**
     * In Bukkit the player's own view comes back, so getOpenInventory never gives null.
     */
    public void closeInventory() { openView = null; }

    /** Null while only the player's own inventory is open. */
    public InventoryView getOpenInventory() { return openView; }
}

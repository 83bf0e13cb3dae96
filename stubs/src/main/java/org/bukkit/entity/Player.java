/*
 * Online player whose messages, titles and action bars are recorded in told and echoed through the
 * server; sendTitle ignores its fade and stay timings.
 */
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Particle;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/**
 * Stand-in for an online player. Everything the player is told (chat, titles, action bars, the
 * title of an inventory that opens) is recorded, colour codes stripped, and printed by the server.
 */
public class Player extends HumanEntity implements CommandSender, OfflinePlayer {

    private final String name;
    private final boolean op;
    private final List<String> told = new ArrayList<>();
    private boolean online = true;
    private int foodLevel = 20;
    private int exp;

    public Player(String name, UUID uuid, Location location, boolean op) {
        super(uuid, location);
        this.name = name;
        this.op = op;
    }

    @Override public String getName() { return name; }
    /**
     * Grants every permission to an operator and none to anyone else, unlike Bukkit, where the
     * result depends on the permission's default and any attachments.
     */
    @Override public boolean hasPermission(String permission) { return op; }
    public boolean isOnline() { return online; }
    public void setOnline(boolean online) { this.online = online; }

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int foodLevel) { this.foodLevel = foodLevel; }
    public int getTotalExperience() { return exp; }
    public void giveExp(int amount) { exp += amount; }

    /** Everything this player was told, oldest first. */
    public List<String> getTold() { return told; }

    private void tell(String line) {
        told.add(ChatColor.stripColor(line));
        Bukkit.getServer().tell(name, ChatColor.stripColor(line));
    }

    @Override
    public void sendMessage(String message) { tell(message); }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        tell("title: " + title + " / " + subtitle);
    }

    public boolean performCommand(String command) {
        return Bukkit.getServer().dispatchCommand(this, command);
    }

    /** The stand-in draws no particles. */
    public <T> void spawnParticle(Particle particle, double x, double y, double z, int count, T data) {
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        InventoryView view = super.openInventory(inventory);
        tell("opened: " + view.getTitle());
        return view;
    }

    public Spigot spigot() { return new Spigot(); }

    public class Spigot {
        public void sendMessage(ChatMessageType position, BaseComponent... components) {
            String text = BaseComponent.toLegacyText(components);
            tell(position == ChatMessageType.ACTION_BAR ? "actionbar: " + text : text);
        }
    }
}

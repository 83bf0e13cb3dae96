package com.sk89q.worldedit.bukkit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sk89q.worldedit.LocalSession;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for the WorldEdit plug-in: a selection session per player and the //wand command. */
public class WorldEditPlugin extends JavaPlugin implements CommandExecutor {

    private final Map<UUID, LocalSession> sessions = new HashMap<>();

    public LocalSession getSession(Player player) {
        return sessions.computeIfAbsent(player.getUniqueId(), k -> new LocalSession());
    }

    /** The //wand command (label "/wand"): gives the player a wooden axe. */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Any command routed here gives the wand; WorldEdit runs the named command.
        if (sender instanceof Player player) {
            player.getInventory().addItem(new ItemStack(Material.WOODEN_AXE));
            player.sendMessage("Left click: select pos #1; Right click: select pos #2");
        }
        return true;
    }
}

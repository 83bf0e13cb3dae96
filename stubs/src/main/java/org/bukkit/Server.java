package org.bukkit;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Stand-in for the Minecraft server: one world, the online players, plug-ins, services, commands
 * and a tick scheduler. What players are told is printed to {@code out} when it is set.
 */
public class Server {

    private final World world = new World("world");
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Map<UUID, String> known = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<String> log = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override public void sendMessage(String message) { log("[Server] " + ChatColor.stripColor(message)); }
        @Override public boolean hasPermission(String permission) { return true; }
        @Override public String getName() { return "CONSOLE"; }
    };
    private final PrintStream out;

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }

    public World getWorld(String name) { return world.getName().equals(name) ? world : null; }
    public World getWorld() { return world; }

    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }

    public Player getPlayer(UUID uuid) { return online.get(uuid); }

    /** Exact name match, ignoring case. */
    public Player getPlayer(String name) {
        // Only an exact name matches here, unlike Bukkit, whose getPlayer(String) also matches a
        // name prefix.
        for (Player p : online.values()) {
            if (p.getName().equalsIgnoreCase(name)) return p;
        }
        return null;
    }

    /** Offline-mode UUID, derived from the name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = getPlayer(name);
        return p != null ? p : offline(offlineUuid(name), name);
    }

    /** A player who never joined has no name. */
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        Player p = online.get(uuid);
        return p != null ? p : offline(uuid, known.get(uuid));
    }

    private static OfflinePlayer offline(UUID uuid, String name) {
        return new OfflinePlayer() {
            @Override public UUID getUniqueId() { return uuid; }
            @Override public String getName() { return name; }
        };
    }

    public Entity getEntity(UUID uuid) {
        Player p = online.get(uuid);
        return p != null ? p : world.getEntity(uuid);
    }

    public void addPlayer(Player player) {
        online.put(player.getUniqueId(), player);
        known.put(player.getUniqueId(), player.getName());
    }

    public void removePlayer(Player player) {
        online.remove(player.getUniqueId());
    }

    public void registerCommand(PluginCommand command) {
        commands.put(command.getName(), command);
    }

    public PluginCommand getCommand(String name) { return commands.get(name); }

    /** Runs a command line (without the slash) as the sender, as the server's command map does. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split(" +");
        // No aliases or plugin-prefixed names are looked up here, unlike Bukkit's command map.
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        return command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Tab completions for a partial command line; a trailing space starts an empty argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" +", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        if (command == null) return new ArrayList<>();
        return command.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    public void log(String line) {
        log.add(line);
        if (out != null) out.println(line);
    }

    public List<String> getLog() { return log; }

    /** Prints what a player is told, colour codes stripped. */
    public void tell(String name, String line) {
        if (out != null) out.println("[" + name + "] " + line);
    }
}

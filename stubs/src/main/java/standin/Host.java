package standin;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.bukkit.WorldEditPlugin;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import me.clip.placeholderapi.PlaceholderAPI;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in harness playing the server's part: it installs the companions asked for, loads the
 * plug-in named by plugin.yml on the classpath into plugins/<name> under the run folder, and does
 * what players do. The console and the tests both drive the plug-in through this class.
 */
public class Host {

    private final Server server;
    private final File runDir;
    private Economy economy;
    private JavaPlugin plugin;

    /** Companions: any of WorldEdit, WorldGuard, Vault, PlaceholderAPI. */
    public Host(File runDir, PrintStream out, String... companions) {
        this.server = new Server(out);
        this.runDir = runDir;
        for (String name : companions) install(name);
        enable();
    }

    public Server server() { return server; }
    public JavaPlugin plugin() { return plugin; }
    public World world() { return server.getWorld(); }
    /** Null unless Vault is installed. */
    public Economy economy() { return economy; }

    private void install(String name) {
        JavaPlugin companion = switch (name) {
            case "WorldEdit" -> new WorldEditPlugin();
            case "WorldGuard", "Vault", "PlaceholderAPI" -> new Companion();
            default -> throw new IllegalArgumentException("Unknown companion: " + name);
        };
        companion.init(server, new PluginDescriptionFile(name, "stand-in", companion.getClass().getName()),
                new File(runDir, "plugins/" + name));
        server.getPluginManager().addPlugin(companion);
        server.getPluginManager().setEnabled(companion, true);
        switch (name) {
            case "WorldEdit" -> server.registerCommand(new PluginCommand("/wand", null, companion, (WorldEditPlugin) companion));
            case "WorldGuard" -> WorldGuard.getInstance().reset();
            case "Vault" -> server.getServicesManager().register(Economy.class, economy = new Economy());
            default -> PlaceholderAPI.unregisterAll();
        }
    }

    /** Creates the plug-in's main class, registers its commands and enables it, as a server does. */
    private void enable() {
        PluginDescriptionFile description;
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
            plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the plug-in from plugin.yml", e);
        }
        plugin.init(server, description, new File(runDir, "plugins/" + description.getName()));
        description.getCommands().forEach((name, entries) -> server.registerCommand(new PluginCommand(
                name, entries != null && entries.get("usage") != null ? String.valueOf(entries.get("usage")) : null,
                plugin, null)));
        PluginManager pm = server.getPluginManager();
        pm.addPlugin(plugin);
        pm.setEnabled(plugin, true);
        try {
            // onLoad is never called here, whereas a server calls it before enabling a plug-in.
            plugin.onEnable();
        } catch (RuntimeException e) {
            server.log("[Server] SEVERE Error occurred while enabling " + plugin.getName() + ": " + e);
            disable();
        }
    }

    private void disable() {
        plugin.onDisable();
        server.getPluginManager().setEnabled(plugin, false);
        server.getScheduler().cancelTasks(plugin);
    }

    /** Disables the plug-in; players and the world stay. */
    public void stop() { disable(); }

    /** Disables the plug-in and enables a fresh instance over the same data folder and world. */
    public void restart() {
        disable();
        enable();
    }

    /** Joins at 0.5, 64, 0.5 in survival with 20 health and food; op holds every permission. */
    public Player join(String name, boolean op) {
        Player player = new Player(name, Server.offlineUuid(name), world().getSpawnLocation(), op);
        // No PlayerJoinEvent is fired here, whereas a server fires one on every join.
        server.addPlayer(player);
        return player;
    }

    public Player player(String name) { return server.getPlayer(name); }

    private <T extends Event> T call(T event) {
        server.getPluginManager().callEvent(event);
        return event;
    }

    /** Runs a command line, with or without its leading slash. */
    public void command(Player player, String line) {
        server.dispatchCommand(player, line.startsWith("/") ? line.substring(1) : line);
    }

    public List<String> tab(Player player, String line) {
        return server.tabComplete(player, line.startsWith("/") ? line.substring(1) : line);
    }

    /** Chat that no handler cancels reaches every online player. */
    public void chat(Player player, String text) {
        if (!call(new AsyncPlayerChatEvent(player, text)).isCancelled()) {
            // The message, format and recipients a handler sets on the event are ignored here; a
            // server sends what the event holds.
            for (Player p : server.getOnlinePlayers()) p.sendMessage("<" + player.getName() + "> " + text);
        }
    }

    public void tp(Player player, double x, double y, double z) {
        player.teleport(new org.bukkit.Location(world(), x, y, z));
    }

    public void give(Player player, Material material, int amount) {
        player.getInventory().addItem(new ItemStack(material, amount));
    }

    public void hold(Player player, Material material, int amount) {
        player.getInventory().setItemInMainHand(new ItemStack(material, amount));
    }

    /**
     * Clicks a raw slot of the open view: past the top inventory come the player's own 36 slots.
     * False when the player has no inventory open or the slot is outside the view.
     */
    public boolean click(Player player, int slot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        if (view == null || slot < 0 || slot >= view.getTopInventory().getSize() + 36) return false;
        call(new InventoryClickEvent(view, slot, type));
        return true;
    }

    public void hit(Player player, Action action, int x, int y, int z) {
        call(new PlayerInteractEvent(player, action, world().getBlockAt(x, y, z)));
    }

    /** Places a sign; its lines are written unless a handler cancels the change. */
    public void sign(Player player, int x, int y, int z, String... lines) {
        Block block = world().getBlockAt(x, y, z);
        block.setType(Material.OAK_SIGN);
        String[] four = Arrays.copyOf(lines, 4);
        for (int i = 0; i < 4; i++) if (four[i] == null) four[i] = "";
        if (!call(new SignChangeEvent(block, player, four)).isCancelled()) {
            Sign state = (Sign) block.getState();
            for (int i = 0; i < 4; i++) state.setLine(i, four[i]);
            state.update();
        }
    }

    public void breakBlock(Player player, int x, int y, int z) {
        Block block = world().getBlockAt(x, y, z);
        if (!call(new BlockBreakEvent(block, player)).isCancelled()) block.setType(Material.AIR);
    }

    /** Sets the player's WorldEdit selection; WorldEdit must be installed. */
    public void select(Player player, int x1, int y1, int z1, int x2, int y2, int z2) {
        WorldEditPlugin we = (WorldEditPlugin) server.getPluginManager().getPlugin("WorldEdit");
        if (we == null) throw new IllegalStateException("WorldEdit is not installed");
        we.getSession(player).setSelection(BukkitAdapter.adapt(player.getWorld()),
                BlockVector3.at(x1, y1, z1), BlockVector3.at(x2, y2, z2));
    }

    /** The player dies (killed by killer, if not null), then respawns at the world spawn. */
    public void die(Player player, Player killer) {
        player.setKiller(killer);
        player.setHealth(0);
        call(new PlayerDeathEvent(player));
        player.setKiller(null);
        // Respawning fires no PlayerRespawnEvent here, unlike a server.
        player.teleport(world().getSpawnLocation());
        player.setHealth(player.getMaxHealth());
        player.setFoodLevel(20);
    }

    public List<Mob> mobs() {
        List<Mob> mobs = new ArrayList<>();
        for (Entity e : world().getEntities()) if (e instanceof Mob mob) mobs.add(mob);
        return mobs;
    }

    /** The player kills up to n living mobs; returns how many died. */
    public int killMobs(Player player, int n) {
        int killed = 0;
        for (Mob mob : mobs()) {
            if (killed >= n) break;
            mob.setKiller(player);
            mob.setHealth(0);
            call(new EntityDeathEvent(mob));
            mob.remove();
            killed++;
        }
        return killed;
    }

    public void quit(Player player) {
        call(new PlayerQuitEvent(player));
        server.removePlayer(player);
        player.setOnline(false);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) server.getScheduler().tick();
    }
}

/*
 * Bootstraps the plugin: on enable it writes the default config, builds the three integration
 * hooks and every manager and GUI, registers two event listeners and four commands, and registers
 * a PlaceholderAPI expansion when that plugin is present. It then logs what was loaded and which
 * integrations are absent. All these objects are held as fields and handed out through getters,
 * with a static instance for code that has no plugin reference. On disable, five managers are
 * asked to save their data.
 */
package AM.arenaMaker;

import AM.arenaMaker.arena.ArenaManager;
import AM.arenaMaker.cmd.ArenaCmd;
import AM.arenaMaker.cmd.DuelCmd;
import AM.arenaMaker.cmd.GameCmd;
import AM.arenaMaker.cmd.KitCmd;
import AM.arenaMaker.cmd.MakerMode;
import AM.arenaMaker.data.StatsManager;
import AM.arenaMaker.duel.DuelManager;
import AM.arenaMaker.game.GameManager;
import AM.arenaMaker.gui.AdminGUI;
import AM.arenaMaker.gui.MenuManager;
import AM.arenaMaker.gui.ShopGUI;
import AM.arenaMaker.hook.PAPIHook;
import AM.arenaMaker.hook.VaultHook;
import AM.arenaMaker.hook.WEHook;
import AM.arenaMaker.hook.WGHook;
import AM.arenaMaker.kit.KitManager;
import AM.arenaMaker.listener.DuelListener;
import AM.arenaMaker.listener.GameListener;
import AM.arenaMaker.queue.QueueManager;
import AM.arenaMaker.reward.RewardManager;
import AM.arenaMaker.shop.ShopManager;
import AM.arenaMaker.sign.SignManager;
import AM.arenaMaker.util.Visualizer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public final class ArenaMaker extends JavaPlugin {

    /**
     * Set at the start of onEnable and never cleared here, so getInstance returns null only before
     * the first enable.
     */
    private static ArenaMaker instance;

    private WEHook weHook;
    private WGHook wgHook;
    private VaultHook vaultHook;

    private ArenaManager arenaManager;
    private KitManager kitManager;
    private RewardManager rewardManager;
    private StatsManager statsManager;
    private DuelManager duelManager;
    private QueueManager queueManager;
    private SignManager signManager;
    private MenuManager menuManager;
    private MakerMode makerMode;
    private GameManager gameManager;
    private ShopManager shopManager;
    private ShopGUI shopGUI;
    private AdminGUI adminGUI;
    private Visualizer visualizer;

    @Override
    public void onEnable() {
        // Assigned first so that any constructor below calling getInstance already sees this
        // plugin.
        instance = this;

        // Copies the bundled config.yml to the data folder only when no file exists there, leaving
        // an edited config untouched.
        saveDefaultConfig();

        // Hooks are built before any manager, so a manager constructor that asks for a hook
        // through its getter gets an object rather than null. The same holds among managers: each
        // getter returns null until its line below has run.
        weHook = new WEHook();
        wgHook = new WGHook();
        vaultHook = new VaultHook();

        arenaManager = new ArenaManager(this);
        kitManager = new KitManager(this);
        rewardManager = new RewardManager(this);
        statsManager = new StatsManager(this);
        shopManager = new ShopManager(this);
        duelManager = new DuelManager(this);
        queueManager = new QueueManager(this);
        gameManager = new GameManager(this);
        signManager = new SignManager(this);
        menuManager = new MenuManager(this);
        shopGUI = new ShopGUI(this);
        adminGUI = new AdminGUI(this);
        visualizer = new Visualizer(this);
        makerMode = new MakerMode(this);

        // Listeners are created only after every manager exists, so listener constructors that
        // read managers from this plugin see them built.
        getServer().getPluginManager().registerEvents(new DuelListener(this), this);
        getServer().getPluginManager().registerEvents(new GameListener(this), this);

        ArenaCmd arenaCmd = new ArenaCmd(this);
        // getCommand returns null for a name not declared in the plugin descriptor, so each of
        // these four names must be listed there; one object serves as both executor and tab
        // completer.
        getCommand("arena").setExecutor(arenaCmd);
        getCommand("arena").setTabCompleter(arenaCmd);

        DuelCmd duelCmd = new DuelCmd(this);
        getCommand("duel").setExecutor(duelCmd);
        getCommand("duel").setTabCompleter(duelCmd);

        KitCmd kitCmd = new KitCmd(this);
        getCommand("kit").setExecutor(kitCmd);
        getCommand("kit").setTabCompleter(kitCmd);

        GameCmd gameCmd = new GameCmd(this);
        getCommand("game").setExecutor(gameCmd);
        getCommand("game").setTabCompleter(gameCmd);

        // PAPIHook is only constructed when PlaceholderAPI is enabled, keeping that dependency
        // optional.
        if (Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            new PAPIHook(this).register();
            getLogger().info("PlaceholderAPI hooked");
        }

        getLogger().info("ArenaMaker enabled");
        // The arena count reflects arenas.yml as ArenaManager loaded it in its constructor.
        getLogger().info("Loaded: " + arenaManager.count() + " arenas, " + kitManager.count() + " kits");

        // Missing integrations only produce warnings; the hooks stay constructed, and callers
        // check isEnabled, as ArenaManager.delete does before touching regions.
        if (!weHook.isEnabled()) {
            getLogger().warning("WorldEdit not found");
        }
        if (!wgHook.isEnabled()) {
            getLogger().warning("WorldGuard not found");
        }
        if (!vaultHook.isEnabled()) {
            getLogger().warning("Vault not found - economy disabled");
        }
    }

    @Override
    public void onDisable() {
        // Each null check covers an onEnable that stopped before that manager was assigned; only
        // these five managers are saved here.
        if (arenaManager != null) arenaManager.save();
        if (statsManager != null) statsManager.save();
        if (kitManager != null) kitManager.save();
        if (signManager != null) signManager.save();
        if (shopManager != null) shopManager.save();
    }

    public static ArenaMaker getInstance() {
        return instance;
    }

    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    public KitManager getKitManager() {
        return kitManager;
    }

    public RewardManager getRewardManager() {
        return rewardManager;
    }

    public StatsManager getStatsManager() {
        return statsManager;
    }

    public DuelManager getDuelManager() {
        return duelManager;
    }

    public QueueManager getQueueManager() {
        return queueManager;
    }

    public SignManager getSignManager() {
        return signManager;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    public MakerMode getMakerMode() {
        return makerMode;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public ShopManager getShopManager() {
        return shopManager;
    }

    public ShopGUI getShopGUI() {
        return shopGUI;
    }

    public AdminGUI getAdminGUI() {
        return adminGUI;
    }

    public WEHook getWEHook() {
        return weHook;
    }

    public WGHook getWGHook() {
        return wgHook;
    }

    public VaultHook getVaultHook() {
        return vaultHook;
    }

    public Visualizer getVisualizer() {
        return visualizer;
    }
}

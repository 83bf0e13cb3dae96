package standin;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in for an installed companion plug-in (WorldGuard, Vault, PlaceholderAPI) by name alone. */
public class Companion extends JavaPlugin {
}

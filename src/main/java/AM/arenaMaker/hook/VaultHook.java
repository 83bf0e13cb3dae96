package AM.arenaMaker.hook;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Money through Vault's economy. Enabled only when Vault is present and an Economy is registered;
 * format also works without it.
 */
public class VaultHook {

    /**
     * Null when Vault is absent or no Economy provider was registered when the hook was
     * constructed. The lookup is not repeated later.
     */
    private Economy economy;

    public VaultHook() {
        if (Bukkit.getPluginManager().getPlugin("Vault") == null) return;
        RegisteredServiceProvider<Economy> rsp = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (rsp != null) economy = rsp.getProvider();
    }

    public boolean isEnabled() {
        return economy != null;
    }

    public boolean has(OfflinePlayer player, double amount) {
        // Without an economy every player counts as unable to pay.
        return economy != null && economy.has(player, amount);
    }

    /**
     * Withdraws from one player, then deposits to the other only if the withdrawal went through.
     */
    public boolean transfer(OfflinePlayer from, OfflinePlayer to, double amount) {
        // Nothing is deposited unless the withdrawal reports success.
        if (economy == null || !economy.withdrawPlayer(from, amount).transactionSuccess()) return false;
        return economy.depositPlayer(to, amount).transactionSuccess();
    }

    public boolean deposit(OfflinePlayer player, double amount) {
        // Returns false without an economy or when the provider rejects the deposit.
        return economy != null && economy.depositPlayer(player, amount).transactionSuccess();
    }

    /**
     * Without Vault the amount is shown as a plain two-decimal figure.
     */
    public String format(double amount) {
        return economy != null ? economy.format(amount) : String.format("%.2f", amount);
    }
}

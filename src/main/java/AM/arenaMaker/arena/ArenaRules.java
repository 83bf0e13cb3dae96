/*
 * Holds one arena's match rules as plain fields with defaults, and converts them to and from a
 * configuration section. The defaults in load match the field initializers, so a section missing
 * any key yields the same value as a fresh ArenaRules. For example, a section holding only pvp:
 * false loads with PvP off, a max duration of 300 and a wager range of 0 to 10000.
 */
package AM.arenaMaker.arena;

import org.bukkit.configuration.ConfigurationSection;

public class ArenaRules {

    /**
     * Field initializers are the defaults for new arenas: PvP, fall damage, regeneration, kept
     * inventory, pearls, potions and bows on; hunger and flight off.
     */
    private boolean pvpEnabled = true;
    private boolean hungerEnabled = false;
    private boolean fallDamage = true;
    private boolean regenEnabled = true;
    private boolean keepInventory = true;
    private boolean allowFlight = false;
    private boolean allowPearls = true;
    private boolean allowPotions = true;
    private boolean allowBows = true;
    /**
     * No unit or range is enforced here; the setter stores any int, including zero or negative
     * values.
     */
    private int maxDuration = 300;
    /**
     * Both wager bounds are stored as given by their setters, with no check against each other.
     */
    private double minWager = 0;
    private double maxWager = 10000;
    /**
     * These are names only; whether a kit or reward with these names exists is not checked here.
     */
    private String defaultKit = "pvp";
    private String winReward = "win";

    public boolean isPvpEnabled() {
        return pvpEnabled;
    }

    public void setPvpEnabled(boolean pvpEnabled) {
        this.pvpEnabled = pvpEnabled;
    }

    public boolean isHungerEnabled() {
        return hungerEnabled;
    }

    public void setHungerEnabled(boolean hungerEnabled) {
        this.hungerEnabled = hungerEnabled;
    }

    public boolean isFallDamage() {
        return fallDamage;
    }

    public void setFallDamage(boolean fallDamage) {
        this.fallDamage = fallDamage;
    }

    public boolean isRegenEnabled() {
        return regenEnabled;
    }

    public void setRegenEnabled(boolean regenEnabled) {
        this.regenEnabled = regenEnabled;
    }

    public boolean isKeepInventory() {
        return keepInventory;
    }

    public void setKeepInventory(boolean keepInventory) {
        this.keepInventory = keepInventory;
    }

    public boolean isAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public boolean isAllowPearls() {
        return allowPearls;
    }

    public void setAllowPearls(boolean allowPearls) {
        this.allowPearls = allowPearls;
    }

    public boolean isAllowPotions() {
        return allowPotions;
    }

    public void setAllowPotions(boolean allowPotions) {
        this.allowPotions = allowPotions;
    }

    public boolean isAllowBows() {
        return allowBows;
    }

    public void setAllowBows(boolean allowBows) {
        this.allowBows = allowBows;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public double getMinWager() {
        return minWager;
    }

    public void setMinWager(double minWager) {
        this.minWager = minWager;
    }

    public double getMaxWager() {
        return maxWager;
    }

    public void setMaxWager(double maxWager) {
        this.maxWager = maxWager;
    }

    public String getDefaultKit() {
        return defaultKit;
    }

    public void setDefaultKit(String defaultKit) {
        this.defaultKit = defaultKit;
    }

    public String getWinReward() {
        return winReward;
    }

    public void setWinReward(String winReward) {
        this.winReward = winReward;
    }

    /**
     * YAML keys differ from field names, e.g. allowFlight is written as flight and keepInventory
     * as keep-inventory. Load must read the same keys, so renaming a key on one side alone loses
     * that setting on the next load.
     */
    public void save(ConfigurationSection section) {
        section.set("pvp", pvpEnabled);
        section.set("hunger", hungerEnabled);
        section.set("fall-damage", fallDamage);
        section.set("regen", regenEnabled);
        section.set("keep-inventory", keepInventory);
        section.set("flight", allowFlight);
        section.set("pearls", allowPearls);
        section.set("potions", allowPotions);
        section.set("bows", allowBows);
        section.set("max-duration", maxDuration);
        section.set("min-wager", minWager);
        section.set("max-wager", maxWager);
        section.set("default-kit", defaultKit);
        section.set("win-reward", winReward);
    }

    /**
     * Reads with defaults rather than failing on missing keys, so partial or hand-written sections
     * still load. getInt and getDouble also fall back to the default when the stored value is not
     * a number.
     */
    public static ArenaRules load(ConfigurationSection section) {
        ArenaRules rules = new ArenaRules();
        rules.pvpEnabled = section.getBoolean("pvp", true);
        rules.hungerEnabled = section.getBoolean("hunger", false);
        rules.fallDamage = section.getBoolean("fall-damage", true);
        rules.regenEnabled = section.getBoolean("regen", true);
        rules.keepInventory = section.getBoolean("keep-inventory", true);
        rules.allowFlight = section.getBoolean("flight", false);
        rules.allowPearls = section.getBoolean("pearls", true);
        rules.allowPotions = section.getBoolean("potions", true);
        rules.allowBows = section.getBoolean("bows", true);
        rules.maxDuration = section.getInt("max-duration", 300);
        rules.minWager = section.getDouble("min-wager", 0);
        rules.maxWager = section.getDouble("max-wager", 10000);
        // getString falls back to the default only when the key is absent; any other value is kept
        // in its string form.
        rules.defaultKit = section.getString("default-kit", "pvp");
        rules.winReward = section.getString("win-reward", "win");
        return rules;
    }
}

/*
 * Holds a named amount of money and experience, stores it under three keys and pays it to a player
 * along with one chat summary. give pays only the parts that are above zero and lists each paid
 * part in that summary.
 */
package AM.arenaMaker.reward;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.util.Msg;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Money and experience handed to a player, e.g. the "win" reward after a duel or a game.
 */
public class Reward {

    private final String id;
    private String name;
    private double money;
    private int xp;

    public Reward(String id) {
        this.id = id;
        this.name = id;
    }

    public String getId() { return id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setMoney(double money) { this.money = money; }
    public void setXp(int xp) { this.xp = xp; }

    /**
     * Money is paid only while the Vault hook is enabled; the xp is always given.
     */
    public void give(Player player, ArenaMaker plugin) {
        StringBuilder got = new StringBuilder();
        // Zero or negative money is skipped, and so is any amount while no Vault economy is
        // available.
        if (money > 0 && plugin.getVaultHook().isEnabled()) {
            plugin.getVaultHook().deposit(player, money);
            got.append(" +").append(plugin.getVaultHook().format(money));
        }
        if (xp > 0) {
            player.giveExp(xp);
            got.append(" +").append(xp).append(" XP");
        }
        // Example: money 50 and xp 100 build " +<formatted 50> +100 XP" after the name. With
        // neither part, the text after the colon is empty, but the message is still sent.
        Msg.success(player, name + ":" + Msg.accent(got.toString()));
    }

    public void save(ConfigurationSection section) {
        section.set("name", name);
        section.set("money", money);
        section.set("xp", xp);
    }

    public static Reward load(String id, ConfigurationSection section) {
        Reward reward = new Reward(id);
        reward.name = section.getString("name", id);
        // A missing key means nothing of that kind is given.
        reward.money = section.getDouble("money", 0);
        reward.xp = section.getInt("xp", 0);
        return reward;
    }
}

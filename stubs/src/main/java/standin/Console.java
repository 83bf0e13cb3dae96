package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stand-in console: reads one line at a time from standard input, runs it through the Host, lets
 * the server run one tick, and prints what players were told. Arguments name the companions.
 */
public final class Console {

    private static final String USAGE = "usage: join <name> [op] | <name> /<command> | <name> tab /<command> | "
            + "<name> chat|tp|give|hold|inv|click|hit|sign|break|select|die|killmobs|quit ... | "
            + "block <x> <y> <z> | mobs | money <name> [amount] | papi <name> <text> | tick <n> | restart | stop";

    private final Host host;

    private Console(Host host) {
        this.host = host;
    }

    public static void main(String[] args) throws IOException {
        Console console = new Console(new Host(new File("run"), System.out, args));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("stop")) break;
            try {
                console.run(line);
            } catch (RuntimeException e) {
                System.out.println(USAGE);
            }
            // Time moves one tick per input line, not twenty ticks a second as on a running
            // server.
            console.host.tick(1);
        }
        console.host.stop();
    }

    private void run(String line) {
        String[] w = line.split(" +");
        switch (w[0]) {
            case "join" -> host.join(w[1], w.length > 2 && w[2].equals("op"));
            case "tick" -> host.tick(Integer.parseInt(w[1]));
            case "restart" -> host.restart();
            case "mobs" -> host.mobs().forEach(m -> System.out.println(describe(m)));
            case "block" -> System.out.println(describe(host.world().getBlockAt(i(w[1]), i(w[2]), i(w[3]))));
            case "money" -> money(w);
            case "papi" -> System.out.println(me.clip.placeholderapi.PlaceholderAPI.setPlaceholders(
                    player(w[1]), line.split(" +", 3)[2]));
            default -> playerLine(player(w[0]), w, line.split(" +", 3));
        }
    }

    private Player player(String name) {
        Player p = host.player(name);
        if (p == null) throw new IllegalArgumentException("No player " + name);
        return p;
    }

    private void playerLine(Player p, String[] w, String[] rest) {
        if (w[1].startsWith("/")) {
            host.command(p, line(w, 1));
            return;
        }
        switch (w[1]) {
            case "tab" -> System.out.println("[" + p.getName() + "] tab: " + String.join(", ", host.tab(p, rest[2])));
            case "chat" -> host.chat(p, rest[2]);
            case "tp" -> host.tp(p, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "give" -> host.give(p, Material.valueOf(w[2].toUpperCase()), w.length > 3 ? i(w[3]) : 1);
            case "hold" -> host.hold(p, Material.valueOf(w[2].toUpperCase()), w.length > 3 ? i(w[3]) : 1);
            case "inv" -> printInventory(p);
            case "click" -> {
                ClickType type = w.length > 3 ? ClickType.valueOf(w[3].toUpperCase()) : ClickType.LEFT;
                if (!host.click(p, i(w[2]), type)) System.out.println("[" + p.getName() + "] nothing to click there");
            }
            case "hit" -> host.hit(p, w[2].equals("left") ? Action.LEFT_CLICK_BLOCK : Action.RIGHT_CLICK_BLOCK,
                    i(w[3]), i(w[4]), i(w[5]));
            case "sign" -> host.sign(p, i(w[2]), i(w[3]), i(w[4]), line(w, 5).split("\\|", -1));
            case "break" -> host.breakBlock(p, i(w[2]), i(w[3]), i(w[4]));
            case "select" -> host.select(p, i(w[2]), i(w[3]), i(w[4]), i(w[5]), i(w[6]), i(w[7]));
            case "die" -> host.die(p, w.length > 2 ? player(w[2]) : null);
            case "killmobs" -> host.killMobs(p, w.length > 2 ? i(w[2]) : Integer.MAX_VALUE);
            case "quit" -> host.quit(p);
            default -> throw new IllegalArgumentException(w[1]);
        }
    }

    private void money(String[] w) {
        if (host.economy() == null) throw new IllegalStateException("Vault is not installed");
        Player p = player(w[1]);
        if (w.length > 2) {
            double diff = Double.parseDouble(w[2]) - host.economy().getBalance(p);
            if (diff >= 0) host.economy().depositPlayer(p, diff);
            else host.economy().withdrawPlayer(p, -diff);
        }
        System.out.println("money " + p.getName() + ": " + host.economy().format(host.economy().getBalance(p)));
    }

    private void printInventory(Player p) {
        Inventory inv = p.getOpenInventory() != null ? p.getOpenInventory().getTopInventory() : p.getInventory();
        System.out.println("[" + p.getName() + "] inventory: "
                + (p.getOpenInventory() != null ? ChatColor.stripColor(p.getOpenInventory().getTitle()) : "own"));
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            if (item == null) continue;
            StringBuilder sb = new StringBuilder("  " + slot + ": " + item.getType() + " x" + item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasDisplayName()) sb.append(" \"").append(meta.getDisplayName()).append('"');
            if (meta != null && meta.hasLore()) sb.append(" | ").append(String.join(" / ", meta.getLore()));
            System.out.println(ChatColor.stripColor(sb.toString()));
        }
    }

    private static String describe(Mob m) {
        return m.getType() + " health " + m.getHealth() + "/" + m.getMaxHealth()
                + " target " + (m.getTarget() instanceof Player p ? p.getName() : "none");
    }

    private static String describe(Block b) {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 4; i++) lines.add(ChatColor.stripColor(b.getLine(i)));
        return "block " + b.getType() + (b.getType() == Material.OAK_SIGN ? ": " + String.join(" | ", lines) : "");
    }

    private static String line(String[] w, int from) {
        return String.join(" ", java.util.Arrays.copyOfRange(w, from, w.length));
    }

    private static int i(String s) {
        return Integer.parseInt(s);
    }
}

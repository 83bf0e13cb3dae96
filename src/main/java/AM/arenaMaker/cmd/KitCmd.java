/*
 * Runs the /kit command, limited to players with arena.admin, which creates, overwrites, applies,
 * lists, re-icons, renames and deletes kits held by the plugin's kit manager. onCommand sends each
 * subcommand to one handler that looks the kit up by id and reports the result to the sender.
 * Handlers that change an existing kit's fields call the manager's save() afterwards so the change
 * is written out. onTabComplete suggests subcommands and, for those that take an existing kit, the
 * known kit ids.
 */
package AM.arenaMaker.cmd;

import AM.arenaMaker.ArenaMaker;
import AM.arenaMaker.kit.Kit;
import AM.arenaMaker.util.Msg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * The kit command executor.
 * Handles /kit create, delete, save, load, list, etc.
 */
public class KitCmd implements CommandExecutor, TabCompleter {

    /**
     * All kit handlers reach the shared kit manager through this reference.
     */
    private final ArenaMaker plugin;

    public KitCmd(ArenaMaker plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            Msg.error(sender, "Only players can use this.");
            return true;
        }

        // The permission is checked before the argument count, so even the help list needs
        // arena.admin.
        if (!player.hasPermission("arena.admin")) {
            Msg.error(player, "No permission.");
            return true;
        }

        if (args.length == 0) {
            showHelp(player);
            return true;
        }

        // "preview" is only an alias; it runs the same handler as "load" and applies the kit to
        // the sender.
        switch (args[0].toLowerCase()) {
            case "create" -> handleCreate(player, args);
            case "delete" -> handleDelete(player, args);
            case "save" -> handleSave(player, args);
            case "load", "preview" -> handleLoad(player, args);
            case "list" -> handleList(player);
            case "seticon" -> handleSetIcon(player, args);
            case "rename" -> handleRename(player, args);
            default -> showHelp(player);
        }

        return true;
    }

    private void showHelp(Player player) {
        Msg.raw(player, "");
        Msg.info(player, "Kit Commands");
        Msg.raw(player, Msg.SECONDARY + " /kit create <id> " + Msg.HIGHLIGHT + "- Create kit");
        Msg.raw(player, Msg.SECONDARY + " /kit delete <id> " + Msg.HIGHLIGHT + "- Delete kit");
        Msg.raw(player, Msg.SECONDARY + " /kit save <id> " + Msg.HIGHLIGHT + "- Save your inventory as kit");
        Msg.raw(player, Msg.SECONDARY + " /kit load <id> " + Msg.HIGHLIGHT + "- Preview kit");
        Msg.raw(player, Msg.SECONDARY + " /kit list " + Msg.HIGHLIGHT + "- List all kits");
        Msg.raw(player, Msg.SECONDARY + " /kit seticon <id> <material> " + Msg.HIGHLIGHT + "- Set kit icon");
        Msg.raw(player, Msg.SECONDARY + " /kit rename <id> <name> " + Msg.HIGHLIGHT + "- Rename kit");
        Msg.raw(player, "");
    }

    private void handleCreate(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /kit create <id>");
            return;
        }

        String id = args[1];
        // Existing ids are refused here, so create never overwrites; a null result from
        // createFromPlayer is reported as failure.
        if (plugin.getKitManager().exists(id)) {
            Msg.error(player, "Kit already exists.");
            return;
        }

        Kit kit = plugin.getKitManager().createFromPlayer(id, player);
        if (kit == null) {
            Msg.error(player, "Failed to create kit.");
            return;
        }

        Msg.success(player, "Created kit " + Msg.accent(id) + " from your inventory.");
    }

    private void handleDelete(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /kit delete <id>");
            return;
        }

        String id = args[1];
        if (!plugin.getKitManager().delete(id)) {
            Msg.error(player, "Kit not found.");
            return;
        }

        Msg.success(player, "Deleted kit " + Msg.accent(id) + ".");
    }

    private void handleSave(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /kit save <id>");
            return;
        }

        String id = args[1];
        // Unlike create, save accepts both new and existing ids: a missing kit is created from the
        // inventory and an existing one is overwritten in place.
        Kit kit = plugin.getKitManager().get(id);
        if (kit == null) {
            // Create new
            kit = plugin.getKitManager().createFromPlayer(id, player);
        } else {
            // Update existing
            kit.loadFromPlayer(player);
            // On the update path the changed kit is saved explicitly here, right after
            // loadFromPlayer has copied the inventory into it.
            plugin.getKitManager().save();
        }

        Msg.success(player, "Saved your inventory to kit " + Msg.accent(id) + ".");
    }

    private void handleLoad(Player player, String[] args) {
        if (args.length < 2) {
            Msg.error(player, "Usage: /kit load <id>");
            return;
        }

        Kit kit = plugin.getKitManager().get(args[1]);
        if (kit == null) {
            Msg.error(player, "Kit not found.");
            return;
        }

        // The kit is applied to the sender's own inventory, and the message uses the kit's name
        // rather than its id.
        kit.apply(player);
        Msg.success(player, "Applied kit " + Msg.accent(kit.getName()) + ".");
    }

    private void handleList(Player player) {
        var kits = plugin.getKitManager().getAll();

        if (kits.isEmpty()) {
            Msg.send(player, "No kits created yet.");
            return;
        }

        Msg.raw(player, "");
        Msg.info(player, "Kits (" + kits.size() + ")");

        for (Kit kit : kits) {
            // Each entry shows the id used by the other subcommands, followed by the display name
            // in brackets.
            Msg.raw(player, Msg.SECONDARY + " - " + kit.getId() +
                    " " + Msg.HIGHLIGHT + "(" + kit.getName() + ")");
        }
        Msg.raw(player, "");
    }

    private void handleSetIcon(Player player, String[] args) {
        if (args.length < 3) {
            Msg.error(player, "Usage: /kit seticon <id> <material>");
            return;
        }

        Kit kit = plugin.getKitManager().get(args[1]);
        if (kit == null) {
            Msg.error(player, "Kit not found.");
            return;
        }

        // The material text is upper-cased before storing, e.g. "diamond_sword" becomes
        // "DIAMOND_SWORD".
        kit.setIcon(args[2].toUpperCase());
        plugin.getKitManager().save();

        Msg.success(player, "Set icon for " + Msg.accent(kit.getId()) + ".");
    }

    private void handleRename(Player player, String[] args) {
        if (args.length < 3) {
            Msg.error(player, "Usage: /kit rename <id> <name>");
            return;
        }

        Kit kit = plugin.getKitManager().get(args[1]);
        if (kit == null) {
            Msg.error(player, "Kit not found.");
            return;
        }

        // Every word after the id forms the name, e.g. "/kit rename warrior Iron Guard" gives args
        // ["rename", "warrior", "Iron", "Guard"] and the name "Iron Guard".
        String name = String.join(" ", Arrays.copyOfRange(args, 2, args.length));
        kit.setName(name);
        plugin.getKitManager().save();

        Msg.success(player, "Renamed kit to " + Msg.accent(name) + ".");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String label, String[] args) {
        List<String> completions = new ArrayList<>();

        // Subcommands are matched by lower-cased prefix; the "preview" alias is accepted by
        // onCommand but not offered.
        if (args.length == 1) {
            List<String> subs = Arrays.asList("create", "delete", "save", "load", "list", "seticon", "rename");
            completions = subs.stream()
                    .filter(s -> s.startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        } else if (args.length == 2) {
            String sub = args[0].toLowerCase();
            // Existing kit ids are offered only for subcommands that act on a stored kit; create
            // is left out because it takes a new id.
            if (Arrays.asList("delete", "save", "load", "seticon", "rename").contains(sub)) {
                completions = plugin.getKitManager().getAll().stream()
                        .map(Kit::getId)
                        .filter(id -> id.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }

        // Positions past the second return an empty list, so no suggestions appear for materials
        // or new names.
        return completions;
    }
}

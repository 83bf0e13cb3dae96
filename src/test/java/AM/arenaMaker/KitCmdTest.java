/*
 * Runs the /kit commands as a player without permission and one with it, and checks the told lines
 * and the kit manager. Covers create with a duplicate check that ignores case, saving over a kit
 * and creating one by save, setting the icon by material name, rename, list, load after a plug-in
 * restart, and delete.
 */
package AM.arenaMaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class KitCmdTest extends PluginTest {

    /**
     * Empty slots in the contents array are null and are skipped.
     */
    private static boolean has(Player p, Material m) {
        return Arrays.stream(p.getInventory().getContents())
                .anyMatch(i -> i != null && i.getType() == m);
    }

    @Test
    void kitCommandsStoreRenameAndApplyInventories() {
        start();
        Player bob = host.join("bob", false);
        run(bob, "/kit list");
        assertTrue(told(bob).contains("No permission."));

        Player a = host.join("alice", true);
        run(a, "/kit list");
        assertTrue(told(a).contains("No kits created yet."));
        host.hold(a, Material.IRON_SWORD, 1);
        host.give(a, Material.ARROW, 16);
        // Kit ids ignore case: "pvp" collides with "PvP", and the list later shows the id as pvp.
        run(a, "/kit create PvP", "/kit create pvp");
        String t = told(a);
        assertTrue(t.contains("Created kit PvP from your inventory."), t);
        assertTrue(t.contains("Kit already exists."), t);

        a.getInventory().clear();
        host.hold(a, Material.BOW, 1);
        // "save" overwrites pvp and creates tank. An unknown material name for seticon leaves the
        // icon at DIAMOND_SWORD.
        run(a, "/kit save pvp", "/kit save tank", "/kit seticon pvp nope");
        var kits = plugin().getKitManager();
        assertEquals(Material.DIAMOND_SWORD, kits.get("pvp").getIconItem().getType());
        run(a, "/kit seticon pvp bow", "/kit rename pvp Big Kit", "/kit list");
        t = told(a);
        assertTrue(t.contains("Saved your inventory to kit tank."), t);
        assertTrue(t.contains("Set icon for pvp."), t);
        assertTrue(t.contains("Renamed kit to Big Kit."), t);
        assertTrue(t.contains("Kits (2)") && t.contains(" - pvp (Big Kit)"), t);
        assertEquals(Material.BOW, kits.get("pvp").getIconItem().getType());

        // Restarting first shows the kits were persisted. Loading replaces the inventory, so both
        // the arrow saved earlier and the cobweb given now are gone.
        host.restart();
        a.getInventory().clear();
        host.give(a, Material.COBWEB, 1);
        run(a, "/kit load pvp");
        assertTrue(told(a).contains("Applied kit Big Kit."));
        assertEquals(Material.BOW, a.getInventory().getItemInMainHand().getType());
        assertFalse(has(a, Material.ARROW) || has(a, Material.COBWEB));

        // A second delete and a load of the deleted kit both report "Kit not found". Only tank
        // remains, so the count is 1.
        run(a, "/kit delete pvp", "/kit delete pvp", "/kit load pvp");
        t = told(a);
        assertTrue(t.contains("Deleted kit pvp."), t);
        assertTrue(t.endsWith("Kit not found.\n[Arena] Kit not found."), t);
        assertEquals(1, plugin().getKitManager().count());
    }
}

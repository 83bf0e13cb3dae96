/*
 * Checks plugin startup on the test host. Without companion plugins it logs the loaded counts and
 * one warning per missing hook, writes default config, rewards and shop files, and still lets an
 * arena be created. With all four companions present it logs no warning, and stopping the server
 * writes the stats and data files.
 */
package AM.arenaMaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class EnableTest extends PluginTest {

    /**
     * Reads the file from the plugin's data folder under the test directory, so the assertions
     * check what was written to disk rather than values held in memory.
     */
    private YamlConfiguration file(String name) {
        return YamlConfiguration.loadConfiguration(new File(dir.toFile(), "plugins/ArenaMaker/" + name));
    }

    @Test
    void enablesWithoutCompanionsWarnsAndWritesDefaults() {
        start();
        var log = host.server().getLog();
        assertTrue(log.contains("[ArenaMaker] INFO Loaded: 0 arenas, 0 kits"), log::toString);
        assertTrue(log.contains("[ArenaMaker] WARNING WorldEdit not found"), log::toString);
        assertTrue(log.contains("[ArenaMaker] WARNING WorldGuard not found"), log::toString);
        assertTrue(log.contains("[ArenaMaker] WARNING Vault not found - economy disabled"), log::toString);
        assertFalse(log.contains("[ArenaMaker] INFO PlaceholderAPI hooked"));
        assertEquals(300, file("config.yml").getInt("duel.default-duration"));
        assertEquals(100.0, file("rewards.yml").getDouble("rewards.win.money"));
        assertEquals(250.0, file("rewards.yml").getDouble("rewards.streak.money"));
        assertEquals("Wave Shop", file("shops.yml").getString("shops.default.name"));

        Player alice = host.join("alice", true);
        // The duel preset gives the new arena the display name Duel Pit.
        host.command(alice, "/arena create pit duel");
        assertTrue(told(alice).contains("Created arena pit."));
        assertEquals("Duel Pit", plugin().getArenaManager().get("pit").getPreset().getDisplay());
    }

    @Test
    void hooksCompanionsAndSavesOnDisable() {
        start("WorldEdit", "WorldGuard", "Vault", "PlaceholderAPI");
        var log = host.server().getLog();
        assertTrue(log.contains("[ArenaMaker] INFO PlaceholderAPI hooked"), log::toString);
        assertTrue(log.stream().noneMatch(l -> l.contains("WARNING")), log::toString);

        Player alice = host.join("alice", true);
        // The win is added only in memory; stopping the host is what makes it appear in stats.yml,
        // keyed by the player's UUID.
        plugin().getStatsManager().get(alice.getUniqueId()).addWin();
        host.stop();
        assertEquals(1, file("stats.yml").getInt("stats." + alice.getUniqueId() + ".wins"));
        for (String name : new String[] {"arenas.yml", "kits.yml", "signs.yml", "shops.yml"}) {
            assertTrue(new File(dir.toFile(), "plugins/ArenaMaker/" + name).exists(), name);
        }
    }
}

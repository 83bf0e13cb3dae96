package AM.arenaMaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class EnableTest extends PluginTest {

    @Test
    void enablesLogsCountsAndRunsArenaCreate() {
        start();
        var log = host.server().getLog();
        assertTrue(log.contains("[ArenaMaker] INFO Loaded: 0 arenas, 0 kits"), log::toString);
        assertTrue(log.contains("[ArenaMaker] WARNING WorldEdit not found"), log::toString);
        assertTrue(log.contains("[ArenaMaker] WARNING WorldGuard not found"), log::toString);
        assertTrue(log.contains("[ArenaMaker] WARNING Vault not found - economy disabled"), log::toString);

        Player alice = host.join("alice", true);
        host.command(alice, "/arena create pit duel");
        assertTrue(told(alice).contains("Created arena pit."));
        assertEquals("Duel Pit", plugin().getArenaManager().get("pit").getPreset().getDisplay());
        assertTrue(new File(dir.toFile(), "plugins/ArenaMaker/arenas.yml").exists());
    }
}

package AM.arenaMaker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Host;

/**
 * Runs the plug-in as the server joins it, through the stand-in host, in a fresh data folder per
 * test. After each test the server log must hold no error.
 */
public abstract class PluginTest {

    /**
     * Each test gets its own empty folder, so no data carries over between tests.
     */
    @TempDir
    protected Path dir;
    protected Host host;

    /**
     * Companions name other plugins loaded next to this one.
     */
    protected Host start(String... companions) {
        host = new Host(dir.toFile(), null, companions);
        return host;
    }

    protected ArenaMaker plugin() {
        return (ArenaMaker) host.plugin();
    }

    /** Everything the player was told since the last call, one line each. */
    protected static String told(Player player) {
        String text = String.join("\n", player.getTold());
        // Clearing makes each call return only the lines added since the last one.
        player.getTold().clear();
        return text;
    }

    protected void run(Player player, String... commands) {
        for (String command : commands) host.command(player, command);
    }

    /** A complete, enabled arena: corners at (0,64,0) and (10,66,10), spawns inside. */
    protected void buildArena(Player admin, String id) {
        run(admin, "/arena create " + id);
        host.tp(admin, 0, 64, 0);
        run(admin, "/arena setpos " + id + " 1");
        host.tp(admin, 10, 66, 10);
        run(admin, "/arena setpos " + id + " 2");
        host.tp(admin, 2, 64, 2);
        run(admin, "/arena setspawn " + id + " 1");
        host.tp(admin, 8, 64, 8);
        run(admin, "/arena setspawn " + id + " 2");
        run(admin, "/arena enable " + id);
        // Drains the setup messages so callers' assertions see only their own.
        told(admin);
    }

    @AfterEach
    void serverLoggedNoError() {
        // Tests that never called start have no server log to check.
        if (host == null) return;
        assertTrue(host.server().getLog().stream().noneMatch(l -> l.contains("SEVERE")),
                () -> String.join("\n", host.server().getLog()));
    }
}

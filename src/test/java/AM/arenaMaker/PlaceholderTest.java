/*
 * Checks the plug-in's PlaceholderAPI placeholders against stats written straight into the stats
 * manager, with PlaceholderAPI and Vault started as companion plug-ins.
 */
package AM.arenaMaker;

import static org.junit.jupiter.api.Assertions.assertEquals;

import AM.arenaMaker.data.PlayerStats;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class PlaceholderTest extends PluginTest {

    @Test
    void placeholdersAnswerThePlayersStats() {
        start("PlaceholderAPI", "Vault");
        Player ann = host.join("ann", false);
        Player ben = host.join("ben", false);
        PlayerStats stats = plugin().getStatsManager().get(ann.getUniqueId());
        stats.addWin();
        stats.addWin();
        stats.addLoss();
        stats.addWin();
        stats.addKill();
        stats.addKill();
        stats.addKill();
        stats.addDeath();
        stats.addDeath();
        stats.addEarnings(150);
        plugin().getStatsManager().get(ben.getUniqueId()).addWin();

        // Ann has 3 wins and 1 loss. The order win, win, loss, win gives a current streak of 1 and
        // a best streak of 2.
        assertEquals("3 1 0 1 2 1060 3 2", PlaceholderAPI.setPlaceholders(ann,
                "%arenamaker_wins% %arenamaker_losses% %arenamaker_draws% %arenamaker_streak% "
                        + "%arenamaker_best_streak% %arenamaker_elo% %arenamaker_kills% %arenamaker_deaths%"));
        // For ann, kdr is 3 / 2 = 1.50 and winrate is 3 of 4 = 75.0. With 3 wins she ranks 1,
        // ahead of ben's single win.
        assertEquals("1.50 75.0 $150.00 1", PlaceholderAPI.setPlaceholders(ann,
                "%arenamaker_kdr% %arenamaker_winrate% %arenamaker_earnings% %arenamaker_rank%"));
        // Ben's one win ranks 2. An unknown arenamaker placeholder is left in the text as written.
        assertEquals("2 %arenamaker_bogus%", PlaceholderAPI.setPlaceholders(ben, "%arenamaker_rank% %arenamaker_bogus%"));
    }
}

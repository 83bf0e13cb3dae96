/*
 * Lists the playable modes with their label, player limits and whether mobs and waves are on.
 * GameSession checks maxPlayers on join, checks minPlayers before and after the countdown, and
 * uses the waves flag to decide whether to create a WaveSpawner.
 */
package AM.arenaMaker.game;

public enum GameMode {
    DUEL("1v1 Duel", 2, 2, false, false),
    FFA("Free For All", 2, 16, false, false),
    /**
     * This is the only mode with waves on and the only one that allows a single player.
     */
    WAVES("Wave Survival", 1, 4, true, true),
    INFECTED("Infected", 4, 16, false, false),
    KOTH("King of the Hill", 2, 8, false, false),
    TDM("Team Deathmatch", 4, 16, false, false);

    private final String display;
    private final int minPlayers;
    private final int maxPlayers;
    private final boolean mobsEnabled;
    private final boolean wavesEnabled;

    GameMode(String display, int minPlayers, int maxPlayers, boolean mobsEnabled, boolean wavesEnabled) {
        this.display = display;
        this.minPlayers = minPlayers;
        this.maxPlayers = maxPlayers;
        this.mobsEnabled = mobsEnabled;
        this.wavesEnabled = wavesEnabled;
    }

    public String getDisplay() {
        return display;
    }

    public int getMinPlayers() {
        return minPlayers;
    }

    public int getMaxPlayers() {
        return maxPlayers;
    }

    public boolean isMobsEnabled() {
        return mobsEnabled;
    }

    public boolean isWavesEnabled() {
        return wavesEnabled;
    }

    /**
     * An unknown or null name falls back to DUEL.
     */
    public static GameMode fromName(String name) {
        for (GameMode mode : values()) {
            if (mode.name().equalsIgnoreCase(name)) return mode;
        }
        return DUEL;
    }
}

/*
 * Holds an immutable duel proposal from one player to another, with its arena, kit, wager and
 * duration, stamped with its creation time; DuelManager discards it once it counts as expired.
 */
package AM.arenaMaker.duel;

import AM.arenaMaker.arena.Arena;
import AM.arenaMaker.kit.Kit;

import java.util.UUID;

public class DuelRequest {

    private final UUID sender;
    private final UUID target;
    private final Arena arena;
    private final Kit kit;
    private final double wager;
    private final long timestamp;
    private final int duration;

    public DuelRequest(UUID sender, UUID target, Arena arena, Kit kit, double wager, int duration) {
        this.sender = sender;
        this.target = target;
        this.arena = arena;
        this.kit = kit;
        this.wager = wager;
        this.duration = duration;
        this.timestamp = System.currentTimeMillis();
    }

    public UUID getSender() { return sender; }
    public UUID getTarget() { return target; }
    public Arena getArena() { return arena; }
    public Kit getKit() { return kit; }
    public double getWager() { return wager; }
    public int getDuration() { return duration; }
    public long getTimestamp() { return timestamp; }
    /**
     * Expiry is strictly more than 60000 ms, so a request exactly 60 seconds old still counts as
     * live.
     */
    public boolean isExpired() { return System.currentTimeMillis() - timestamp > 60000; }
}

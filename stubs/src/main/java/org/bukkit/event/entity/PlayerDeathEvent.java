/*
 * Carries only the dead player, without the drops, experience or death message Bukkit's event has.
 */
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

/** Stand-in for a player's death. */
public class PlayerDeathEvent extends EntityDeathEvent {

    public PlayerDeathEvent(Player player) {
        super(player);
    }

    @Override
    public Player getEntity() { return (Player) super.getEntity(); }
}

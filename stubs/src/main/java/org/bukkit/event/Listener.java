package org.bukkit.event;

/** Stand-in marker for a class holding @EventHandler methods. */
public interface Listener {
}

package org.bukkit.event;

/** Stand-in for an event a handler can cancel. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}

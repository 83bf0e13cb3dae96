package org.bukkit.event;

/** Stand-in for a server event, handed to every matching @EventHandler. */
public abstract class Event {
}

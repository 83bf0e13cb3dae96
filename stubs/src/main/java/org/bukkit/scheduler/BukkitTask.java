package org.bukkit.scheduler;

/** Stand-in for a scheduled task. */
public interface BukkitTask {
    int getTaskId();

    void cancel();
}

package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Stand-in for a task that schedules and cancels itself. */
public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    public synchronized void cancel() {
        if (task == null) throw new IllegalStateException("Not scheduled yet");
        task.cancel();
    }

    /**
     * Unlike Bukkit's class, this one has no asynchronous scheduling methods such as
     * runTaskAsynchronously.
     */
    public BukkitTask runTask(Plugin plugin) { return schedule(plugin, 0, -1); }
    public BukkitTask runTaskLater(Plugin plugin, long delay) { return schedule(plugin, delay, -1); }
    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) { return schedule(plugin, delay, period); }

    private BukkitTask schedule(Plugin plugin, long delay, long period) {
        if (task != null) throw new IllegalStateException("Already scheduled as " + task.getTaskId());
        task = Bukkit.getScheduler().schedule(plugin, this, delay, period);
        return task;
    }
}

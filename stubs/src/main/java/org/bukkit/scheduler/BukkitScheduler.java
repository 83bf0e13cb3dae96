package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/**
 * Stand-in for the scheduler. Time passes only through tick(): a task with delay d first runs d
 * ticks later (at least one), then every period ticks when it repeats. A task that throws is
 * logged, as a server does.
 */
public class BukkitScheduler {

    private final class Task implements BukkitTask {
        private final int id;
        private final Plugin owner;
        private final Runnable runnable;
        private final long period;
        private long nextRun;
        private boolean cancelled;

        private Task(int id, Plugin owner, Runnable runnable, long delay, long period) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
            this.nextRun = currentTick + Math.max(1, delay);
        }

        @Override public int getTaskId() { return id; }
        @Override public void cancel() { cancelled = true; }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1);
    }

    /** A period of -1 runs the task once. */
    public BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task(nextId++, plugin, runnable, delay, period);
        tasks.add(task);
        return task;
    }

    public void cancelTasks(Plugin plugin) {
        for (Task task : tasks) {
            if (task.owner == plugin) task.cancel();
        }
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (!task.cancelled && task.nextRun <= currentTick) {
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    Bukkit.getServer().log("[Server] SEVERE Task #" + task.id + " for " + task.owner.getName()
                            + " generated an exception: " + e);
                }
                // A period of 0 runs once here; a CraftBukkit server treats it as 1 and repeats
                // the task every tick.
                if (task.period <= 0) task.cancel();
                else task.nextRun = currentTick + task.period;
            }
        }
        tasks.removeIf(t -> t.cancelled);
    }
}

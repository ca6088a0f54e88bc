// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** The stand-in server's scheduler: tasks may be added from any thread and run on the thread that calls tick(). */
public class TickScheduler implements BukkitScheduler {
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long tick;

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskTimer(plugin, task, 0, 0); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return runTaskTimer(plugin, task, delay, 0); }

    /** A delay below one tick runs on the next tick. */
    @Override
    public synchronized BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        BukkitTask t = new BukkitTask(plugin, task, tick + Math.max(1, delay), period);
        tasks.add(t);
        return t;
    }

    public void cancelTasks(Plugin plugin) {
        snapshot().stream().filter(t -> t.getOwner() == plugin).forEach(BukkitTask::cancel);
    }

    public void tick() {
        long now;
        synchronized (this) { now = ++tick; }
        for (BukkitTask t : snapshot()) {
            try {
                t.runIfDue(now);
            } catch (RuntimeException e) {
                Bukkit.getServer().print("[WARNING] Task of " + t.getOwner().getName() + " threw " + e);
                e.printStackTrace(System.out);
            }
        }
    }

    private synchronized List<BukkitTask> snapshot() {
        tasks.removeIf(BukkitTask::isCancelled);
        return new ArrayList<>(tasks);
    }
}

// Stand-in for the Paper API (stubs/), not the real Paper: only what JalreNix and bStats call.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** A task on the tick: it runs at tick next, then every period ticks, or once when period is 0. */
public class BukkitTask {
    private final Plugin owner;
    private final Runnable task;
    private final long period;
    private long next;
    private volatile boolean cancelled;

    BukkitTask(Plugin owner, Runnable task, long next, long period) {
        this.owner = owner;
        this.task = task;
        this.next = next;
        this.period = period;
    }

    public Plugin getOwner() { return owner; }
    public boolean isCancelled() { return cancelled; }
    public void cancel() { cancelled = true; }

    void runIfDue(long tick) {
        if (cancelled || tick < next) return;
        if (period > 0) next = tick + period; else cancelled = true;
        task.run();
    }
}

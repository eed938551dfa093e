// Part of the stand-in server (stubs/): the scheduler. Synchronous tasks run on the server thread as it
// ticks; asynchronous ones run on a pool of other threads.
package org.bukkit.craftbukkit.v1_20_R3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public class StandInScheduler implements BukkitScheduler {
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService asyncPool = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Stand-in async task");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    private class Task implements BukkitTask {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private final boolean async;
        private long nextRun;
        private volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = currentTick + Math.max(1, delay);
            this.period = period;
            this.async = async;
        }

        @Override
        public void cancel() {
            cancelled = true;
            tasks.remove(this);
        }
    }

    public long getCurrentTick() {
        return currentTick;
    }

    /**
     * One tick of the server thread: every task that is due runs, or is handed to the pool.
     */
    public void tick() {
        currentTick++;
        for (Task task : tasks) {
            if (task.cancelled || task.nextRun > currentTick) {
                continue;
            }
            // A period of 0 runs once here, where CraftBukkit turns a period of 0 into 1 and
            // repeats the task every tick.
            if (task.period > 0) {
                task.nextRun += task.period;
            } else {
                tasks.remove(task);
            }
            if (task.async) {
                runAsync(task);
            } else {
                runSafely(task);
            }
        }
    }

    private void runAsync(Task task) {
        asyncPool.execute(() -> runSafely(task));
    }

    private static void runSafely(Task task) {
        try {
            task.runnable.run();
        } catch (Throwable throwable) {
            // CraftBukkit logs such failures at warning level through its logger; here they go to
            // standard output.
            System.out.println("Task of " + task.plugin.getName() + " threw an exception:");
            throwable.printStackTrace(System.out);
        }
    }

    private BukkitTask schedule(Plugin plugin, Runnable runnable, long delay, long period, boolean async) {
        Task task = new Task(plugin, runnable, delay, period, async);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return schedule(plugin, task, 0, -1, false);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) {
        return schedule(plugin, task, delay, -1, false);
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, false);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable runnable) {
        Task task = new Task(plugin, runnable, 0, -1, true);
        runAsync(task);
        return task;
    }

    @Override
    public BukkitTask runTaskTimerAsynchronously(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, period, true);
    }

    /**
     * Drops the plugin's pending tasks; asynchronous ones already running go on.
     */
    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    public void shutdown() throws InterruptedException {
        asyncPool.shutdown();
        asyncPool.awaitTermination(10, TimeUnit.SECONDS);
    }
}

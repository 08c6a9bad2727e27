/* Stand-in of the Minecraft server API for running the plug-in outside a server; not the real API. */
package org.bukkit.scheduler;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.Plugin;

/** Runs tasks on other threads, or queues them for the console's thread. */
public final class BukkitScheduler {
    private final ExecutorService async = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "async-task");
        thread.setDaemon(true);
        return thread;
    });
    private final List<Future<?>> running = new CopyOnWriteArrayList<>();
    private final Queue<Runnable> mainThread = new ConcurrentLinkedQueue<>();

    public void runTaskAsynchronously(Plugin plugin, Runnable task) {
        running.add(async.submit(task));
    }

    public void runTask(Plugin plugin, Runnable task) {
        mainThread.add(task);
    }

    /** Called on the console's thread: waits for the async tasks, then runs what they queued. */
    public void runPending() throws Exception {
        for (Future<?> future : running) {
            future.get(30, TimeUnit.SECONDS);
            running.remove(future);
        }
        Runnable task;
        while ((task = mainThread.poll()) != null) {
            task.run();
        }
    }
}

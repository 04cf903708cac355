/*
 * One shared scheduler repeats tasks at a fixed rate on a single daemon thread. It remembers each
 * task's future under its Runnable so that cancel can stop it.
 */
package com.ws.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs periodic tasks on a background thread until they are cancelled.
 */
public class Scheduler {
    private static final Scheduler instance = new Scheduler();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "scheduler");
        t.setDaemon(true);
        return t;
    });
    private final Map<Runnable, ScheduledFuture<?>> tasks = new ConcurrentHashMap<>();

    public static Scheduler getInstance() {
        return instance;
    }

    public void schedule(Runnable task, long delayMs, long periodMs) {
        // The map key is the Runnable instance: scheduling the same instance again replaces its
        // stored future, and cancel then reaches only the newest one.
        tasks.put(task, executor.scheduleAtFixedRate(task, delayMs, periodMs, TimeUnit.MILLISECONDS));
    }

    public void cancel(Runnable task) {
        ScheduledFuture<?> f = tasks.remove(task);
        if (f != null) {
            // Passing false lets a run already in progress finish; only later runs stop.
            f.cancel(false);
        }
    }
}

/*
 * Queues work on one shared daemon thread, so posted and delayed tasks run one at a time, never
 * side by side.
 */
package com.ws.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * One background thread that runs posted work in order.
 */
public class Worker {
    private static final Worker instance = new Worker();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "worker");
        t.setDaemon(true);
        return t;
    });

    public static Worker get() {
        return instance;
    }

    public void post(Runnable r) {
        executor.execute(r);
    }

    public void postDelayed(Runnable r, long delayMs) {
        // Delayed work shares the same thread, so a long task ahead of it can push it past its
        // delay.
        executor.schedule(r, delayMs, TimeUnit.MILLISECONDS);
    }
}

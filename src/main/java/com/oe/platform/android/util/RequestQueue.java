/*
 * Keeps a FIFO of requests and at most one running, all touched on the main thread because submit
 * posts the enqueue to the handler. next starts the head request and arms the timeout; the packet
 * receiver or the timeout then calls finish, which completes the request and moves on.
 */
package com.oe.platform.android.util;

import android.os.Handler;
import android.os.Looper;

import com.ws.up.base.comm.CommManager;
import com.ws.up.frame.PullStatus;
import com.ws.up.frame.Transaction;
import com.ws.up.frame.network.ProtocolRequest;

import java.util.ArrayDeque;

/**
 * Runs device requests one at a time, on the main thread: each ends with SUCCESS when its answer
 * comes, or with an error when it can't be sent or no answer comes in TIMEOUT_MS.
 */
public final class RequestQueue {
    public static final long TIMEOUT_MS = 10000;

    private static final ArrayDeque<ProtocolRequest> queue = new ArrayDeque<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static ProtocolRequest running;
    private static final Runnable timeout = () -> finish(PullStatus.ERROR_TIMEOUT, "No answer");
    private static final CommManager.PacketListener receiver = packet -> {
        if (running != null && running.accept(packet)) {
            finish(Transaction.SUCCESS, null);
        }
    };

    public static void submit(ProtocolRequest request) {
        // Posting defers even main-thread callers, so a request never starts inside submit.
        handler.post(() -> {
            queue.add(request);
            if (running == null) {
                next();
            }
        });
    }

    private static void next() {
        running = queue.poll();
        if (running == null) {
            CommManager.getInstance().removeReceiver(receiver);
            return;
        }
        CommManager.getInstance().addReceiver(receiver);
        String error = running.start();
        if (error != null) {
            // A start error ends the request at once with no timer armed, and the queue goes on to
            // the next.
            finish(PullStatus.ERROR_INVALID_PARAM, error);
        } else {
            handler.postDelayed(timeout, TIMEOUT_MS);
        }
    }

    private static void finish(int result, String info) {
        // Cancelling first keeps an old timer from ending the next request; if A is answered after
        // 2 s, B still gets a full 10 s.
        handler.removeCallbacks(timeout);
        ProtocolRequest done = running;
        running = null;
        done.complete(result, info);
        next();
    }
}

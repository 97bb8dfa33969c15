package com.fendario.android.lib.common.utils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Fixed pool of worker threads with a bounded queue; when the queue is full the oldest waiting
 * task is dropped, so the newest requests are kept.
 */
public class ThreadPoolUtil {
    private final ThreadPoolExecutor mExecutor;

    public ThreadPoolUtil(int poolSize, int maxQueuedTasks) {
        // Core and maximum sizes are equal, so threads never time out. The queue rejects a
        // maxQueuedTasks below 1, and poolSize must be at least 1.
        mExecutor = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(maxQueuedTasks), new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    /**
     * Once interruptThreads has run, the discard policy silently drops new tasks.
     */
    public void execute(Runnable task) {
        mExecutor.execute(task);
    }

    /** Drops the waiting tasks, interrupts the running ones and stops the threads. */
    public void interruptThreads() {
        mExecutor.shutdownNow();
    }
}

/*
 * Wraps a ThreadPoolExecutor with an unbounded queue, where every thread, core ones included, ends
 * after 30 idle seconds.
 */
package com.melberel.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 固定大小的线程池：(最大线程数, 核心线程数)
 */
public class ThreadPool {

    private final ThreadPoolExecutor executor;

    public ThreadPool(int maxSize, int coreSize) {
        // The LinkedBlockingQueue is unbounded and never refuses a task, so the executor does not
        // start threads beyond coreSize.
        executor = new ThreadPoolExecutor(coreSize, Math.max(coreSize, maxSize), 30L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Core threads time out too, so a pool that has been idle holds no threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public boolean isFinished() {
        // True only after stop and after every running task has ended.
        return executor.isTerminated();
    }

    public void stop() {
        // shutdownNow interrupts running tasks and drops queued ones; execute calls made
        // afterwards are rejected.
        executor.shutdownNow();
    }
}

/*
 * Shares one executor: the SynchronousQueue hands each task straight to an idle thread or to a
 * newly created one, and idle threads end after 60 seconds.
 */
package com.melberel.util;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtils {

    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    /**
     * SDK共用的后台线程池
     */
    public static ThreadPoolExecutor getExecutor() {
        return executor;
    }
}

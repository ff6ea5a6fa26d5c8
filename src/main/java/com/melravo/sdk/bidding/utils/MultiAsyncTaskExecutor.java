/*
 * Holds the two shared static thread pools that all auction work runs on, each with its own named
 * daemon threads.
 */
package com.melravo.sdk.bidding.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background executors of the in-house auction. A task on the general executor may block on a
 * task of the scheduled executor, so the two never share a thread.
 */
public abstract class MultiAsyncTaskExecutor {

    /**
     * Runs auctions and winner notices; a new thread whenever all are busy.
     */
    public static final ExecutorService GENERAL_EXECUTOR = Executors.newCachedThreadPool(threadFactory("pam-bidding-general"));

    /**
     * Runs the auction requests that the general executor's tasks wait on.
     */
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = Executors.newScheduledThreadPool(2, threadFactory("pam-bidding-scheduled"));

    /**
     * Daemon threads, so pending auction work never keeps the process alive.
     */
    private static ThreadFactory threadFactory(final String name) {
        // Each factory has its own counter, so threads are numbered per pool, e.g.
        // pam-bidding-general-1, then pam-bidding-general-2.
        final AtomicInteger count = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
                // Idle threads of the cached pool are dropped after a while, but the two core
                // threads of the scheduled pool stay; as daemons, neither kind blocks the process
                // from exiting.
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}

/*
 * Queues runnables in a deque and hands them, one by one, to a shared cached pool. Each queued
 * wrapper schedules the next runnable when it ends, so at most one of this executor's tasks runs
 * at a time. Several instances can still run side by side on the same pool.
 */
package com.common.util.task;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs its tasks one at a time, in the order given, on background (daemon) threads.
 */
class SerialExecutor implements Executor {

    /**
     * One pool serves every instance; the factory numbers its threads from 1 and makes them
     * daemons, so they do not keep the process alive.
     */
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "BackgroundTask #" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    });

    private final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();
    private Runnable mActive;

    @Override
    public synchronized void execute(final Runnable r) {
        mTasks.offer(new Runnable() {
            @Override
            public void run() {
                try {
                    r.run();
                } finally {
                    // In finally, so a task that throws still lets the queue move on.
                    scheduleNext();
                }
            }
        });
        // mActive is null only when nothing is running, so only then does execute start the chain;
        // otherwise the running task's finally picks the new one up.
        if (mActive == null) {
            scheduleNext();
        }
    }

    /**
     * Synchronized with execute, so a task ending on a pool thread and a new execute call can't
     * both take the same head of the deque.
     */
    private synchronized void scheduleNext() {
        mActive = mTasks.poll();
        if (mActive != null) {
            THREAD_POOL.execute(mActive);
        }
    }
}

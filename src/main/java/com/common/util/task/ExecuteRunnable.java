/*
 * Wraps a FutureTask so the optional listener hears onTaskStarted before the task runs and
 * onTaskFinished after it, both on the thread that runs this wrapper.
 */
package com.common.util.task;

import java.util.concurrent.FutureTask;

/**
 * Runs a task's future on the executor's thread, telling the listener, if any, before and after.
 */
class ExecuteRunnable implements Runnable {

    private final TaskListener mListener;
    private final FutureTask<?> mFuture;

    ExecuteRunnable(TaskListener listener, FutureTask<?> future) {
        mListener = listener;
        mFuture = future;
    }

    @Override
    public void run() {
        if (mListener != null) {
            mListener.onTaskStarted();
        }
        try {
            mFuture.run();
        } finally {
            if (mListener != null) {
                mListener.onTaskFinished();
            }
        }
    }
}

/*
 * Callback pair that ExecuteRunnable calls around each run of a task.
 */
package com.common.util.task;

/**
 * Told on the background thread when a task's work starts and when it has ended, however it ended.
 */
public interface TaskListener {

    void onTaskStarted();

    void onTaskFinished();
}

/*
 * Holds a task and its varargs data, carried as a Message's obj to MainHandler.
 */
package com.common.util.task;

/**
 * A task and the data it sends to the main thread: its result, or its progress values.
 */
class ResultMessage<Data> {

    final BackgroundTask mTask;
    final Data[] mData;

    @SafeVarargs
    ResultMessage(BackgroundTask task, Data... data) {
        mTask = task;
        mData = data;
    }
}

/*
 * A Handler bound to the main looper: it takes the ResultMessage from a Message's obj and calls
 * back into that message's task on the main thread.
 */
package com.common.util.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings a task's result (message 1) and progress (message 2) to the main thread.
 */
class MainHandler extends Handler {

    MainHandler() {
        super(Looper.getMainLooper());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void handleMessage(Message msg) {
        ResultMessage result = (ResultMessage) msg.obj;
        // For what 1 only the first data element goes on, as the single result; for what 2 the
        // whole array goes on as progress values; any other what is ignored.
        switch (msg.what) {
            case 1:
                result.mTask.finish(result.mData[0]);
                break;
            case 2:
                result.mTask.onProgressUpdate(result.mData);
                break;
        }
    }
}

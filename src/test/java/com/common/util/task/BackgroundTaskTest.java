package com.common.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dranevex.yixuedai.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTaskTest {

    private static boolean onMain() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /** The work runs off the main thread, its result reaches onPostExecute on the main thread. */
    @Test
    public void resultOfBackgroundWorkArrivesOnMainThread() throws Exception {
        final List<Object> seen = Collections.synchronizedList(new ArrayList<Object>());
        new BackgroundTask<Integer, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                seen.add("pre " + onMain());
            }

            @Override
            protected Integer doInBackground(Integer... params) {
                seen.add("work " + onMain());
                return params[0] + params[1];
            }

            @Override
            protected void onPostExecute(Integer result) {
                seen.add("post " + onMain() + " " + result);
            }
        }.execute(BackgroundTask.sExecutor, 2, 3);
        Stand.waitUntil(() -> seen.size() == 3);
        assertEquals("[pre true, work false, post true 5]", seen.toString());
    }

    /** Progress arrives on the main thread; a cancelled task ends in onCancelled, once; a second execute is refused. */
    @Test
    public void progressCancelAndSecondExecute() throws Exception {
        final List<String> seen = new ArrayList<String>();
        BackgroundTask<Void, Integer, String> task = new BackgroundTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                publishProgress(7);
                try {
                    Field cancelled = BackgroundTask.class.getDeclaredField("mCancelled");
                    cancelled.setAccessible(true);
                    ((AtomicBoolean) cancelled.get(this)).set(true);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
                publishProgress(8);
                return "done";
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                seen.add("progress " + onMain() + " " + values[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                seen.add("post");
            }

            @Override
            protected void onCancelled() {
                seen.add("cancelled " + onMain());
            }
        };
        task.execute(BackgroundTask.sExecutor);
        Stand.waitUntil(() -> seen.contains("cancelled true"));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[progress true 7, cancelled true]", seen.toString());
        assertTrue(task.isCancelled());

        try {
            task.execute(BackgroundTask.sExecutor);
            fail("executed twice");
        } catch (IllegalStateException expected) {
        }
    }
}

/*
 * Robolectric tests of BackgroundTask's threading contract. Each test records callbacks into a
 * synchronized list, which worker and main threads both append to, then pumps the main looper with
 * Stand.waitUntil until the expected count arrives. Each entry notes whether it ran on the main
 * looper's thread, so the asserted strings check both order and thread.
 */
package com.common.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.dranevex.yixuedai.Stand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
                // Params 2 and 3 from execute arrive here, so the post entry carries 5.
                return params[0] + params[1];
            }

            @Override
            protected void onPostExecute(Integer result) {
                seen.add("post " + onMain() + " " + result);
            }
        }.execute(BackgroundTask.sExecutor, 2, 3);
        // waitUntil idles the main looper, which is what lets the posted onPostExecute run in this
        // test.
        Stand.waitUntil(() -> seen.size() == 3);
        assertEquals("[pre true, work false, post true 5]", seen.toString());
    }

    /** Progress arrives on the main thread before the result; a second execute is refused. */
    @Test
    public void progressOnMainThreadAndSecondExecuteRefused() throws Exception {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        BackgroundTask<Void, Integer, String> task = new BackgroundTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Progress published from the worker is delivered through the main looper before
                // onPostExecute, as the order in the assertion requires.
                publishProgress(7);
                return "done";
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                seen.add("progress " + onMain() + " " + values[0]);
            }

            @Override
            protected void onPostExecute(String result) {
                seen.add("post " + result);
            }
        };
        task.execute(BackgroundTask.sExecutor);
        Stand.waitUntil(() -> seen.size() == 2);
        assertEquals("[progress true 7, post done]", seen.toString());

        try {
            // The same task object, already finished, must throw IllegalStateException rather than
            // run again.
            task.execute(BackgroundTask.sExecutor);
            fail("executed twice");
        } catch (IllegalStateException expected) {
        }
    }

    /** Work that throws ends in onCancelled, not in onPostExecute as a success. */
    @Test
    public void failedWorkIsNotReportedAsSuccess() throws Exception {
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        new BackgroundTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The work throws; the test expects onCancelled and never onPostExecute with a
                // null result.
                throw new IllegalStateException("no space left");
            }

            @Override
            protected void onPostExecute(String result) {
                seen.add("post " + result);
            }

            @Override
            protected void onCancelled() {
                seen.add("cancelled");
            }
        }.execute(BackgroundTask.sExecutor);
        // Once one entry has arrived, the assertion shows it is "cancelled", not a post entry.
        Stand.waitUntil(() -> seen.size() == 1);
        assertEquals("[cancelled]", seen.toString());
    }
}

/*
 * Checks that PageTracker counts sessions and times pages, reading its logs under the
 * MobclickAgent tag through ShadowLog. The tests change the static AnalyticsConfig.debugMode and
 * sessionTimeout, which outlive a single test, so restore puts them back to false and 30000 after
 * each one. A resume starts a new session only once sessionTimeout has passed since the last
 * pause, and each page logs its shown time when it ends.
 */
package com.talmetec.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class PageTrackerTest {

    @After
    public void restore() {
        AnalyticsConfig.debugMode = false;
        AnalyticsConfig.sessionTimeout = 30000;
    }

    /**
     * Only the message of each log item under that tag is kept, in logging order.
     */
    private static List<String> logs() {
        List<String> texts = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            texts.add(item.msg);
        }
        return texts;
    }

    /** MainActivity's resume and pause and its shown tabs' page begin and end reach PageTrackerCore. */
    @Test
    public void activityLifecycleCountsSessionAndTimesTabPages() throws Exception {
        Stand.startBackend();
        AnalyticsConfig.debugMode = true;
        // A zero timeout plus a short sleep makes the coming resume count as a new session,
        // whatever pause came before it.
        AnalyticsConfig.sessionTimeout = 0;
        Thread.sleep(5);
        int sessions = AnalyticsConfig.sessionCount;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up MainActivity resumes it, which starts exactly one session and logs that
        // session's number.
        assertEquals(sessions + 1, AnalyticsConfig.sessionCount);
        assertTrue(logs().contains("session " + (sessions + 1) + " started"));

        Thread.sleep(50);
        // Switching tabs ends the home page after the 50 ms sleep and logs its time.
        main.get().findViewById(R.id.main_tab_more).performClick();
        assertTrue(logs().stream().anyMatch(t -> t.matches("page HomeFragment: \\d+ ms")));
        Thread.sleep(50);
        // Pausing ends the More page and logs the time since the resume; AccountFragment, a tab
        // never shown, logs nothing.
        main.pause();
        assertTrue(logs().stream().noneMatch(t -> t.contains("AccountFragment")));
        for (String page : new String[] {"HomeFragment", "MoreFragment"}) {
            long ms = -1;
            // The last matching line wins, so ms holds the most recent timing of that page, or -1
            // if none was logged.
            for (String text : logs()) {
                Matcher m = Pattern.compile("page " + page + ": (\\d+) ms").matcher(text);
                if (m.matches()) {
                    ms = Long.parseLong(m.group(1));
                }
            }
            // Each page stayed shown across one 50 ms sleep, so its time must be at least 50.
            assertTrue(page + " timed " + ms, ms >= 50);
        }
        assertTrue(logs().stream().anyMatch(t -> t.matches("paused after \\d+ ms")));

        PageTracker.reportError(main.get(), "拍照时文件夹创建不了");
        assertTrue(logs().contains("error: 拍照时文件夹创建不了"));
    }

    /** A quick resume goes on with the session, one after the timeout starts a new one; empty page names are dropped. */
    @Test
    public void newSessionOnlyAfterTimeoutAndEmptyPageNameDropped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AnalyticsConfig.sessionTimeout = 60000;
        PageTracker.onResume(context);
        // The count is read after the first resume, so any session that resume started is already
        // included.
        int sessions = AnalyticsConfig.sessionCount;
        PageTracker.onPause(context);
        PageTracker.onResume(context);
        assertEquals(sessions, AnalyticsConfig.sessionCount);

        // With a 10 ms timeout, the 30 ms gap between pause and resume starts a new session.
        AnalyticsConfig.sessionTimeout = 10;
        PageTracker.onPause(context);
        Thread.sleep(30);
        PageTracker.onResume(context);
        assertEquals(sessions + 1, AnalyticsConfig.sessionCount);

        AnalyticsConfig.debugMode = true;
        ShadowLog.clear();
        // After the log is cleared, these two calls leave exactly two lines, and the last one is
        // the rejection message for the empty name.
        PageTracker.beginPage("");
        PageTracker.endPage("");
        assertEquals(2, logs().size());
        assertEquals("pageName is null or empty", logs().get(1));
    }
}

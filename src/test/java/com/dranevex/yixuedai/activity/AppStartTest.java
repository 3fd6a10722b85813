/*
 * Drives a launch from the package's launcher intent through the splash screen to the main screen
 * under Robolectric, and checks how the tab bar switches fragments. The backend is started first
 * so that the application's database manager exists. The splash class is resolved from the
 * manifest rather than named. The main looper is then advanced three seconds so that the splash
 * queues its start of the next screen, and that queued intent builds the main activity. The
 * reached screen's view tree is printed through Stand.screen at the end.
 */
package com.dranevex.yixuedai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.RadioGroup;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.YiXueDaiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the app from its launcher, as the README's start command does, and prints the screen it reaches. */
    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsSplashThenMainActivityWithFourTabs() throws Exception {
        // Must run before any activity is built, because the next assertion relies on the
        // application's dbManager having been set.
        Stand.startBackend();
        assertTrue(YiXueDaiApplication.instance.dbManager != null);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dranevex.yixuedai");
        // The class comes from the resolved launch intent, so a change of launcher in the manifest
        // fails the next assertion instead of letting the test build some other screen.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(LoadingActivity.class, splash.getClass());
        // the splash stays out of the back stack, so Back on the main screen leaves the app
        assertTrue((splash.getPackageManager().getActivityInfo(splash.getComponentName(), 0).flags
                & ActivityInfo.FLAG_NO_HISTORY) != 0);

        // Three seconds of virtual time on the main looper. The splash must queue its start within
        // that time, or getNextStartedActivity returns null and the build below fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        RadioGroup tabs = main.findViewById(R.id.main_tabs);
        assertEquals(4, tabs.getChildCount());
        assertTrue(Loans.tab(main, 0) instanceof HomeFragment && Loans.tab(main, 0).isResumed());
        // Checking the fourth radio button resumes the more tab and detaches the home fragment; it
        // does not remove it.
        tabs.check(R.id.main_tab_more);
        assertTrue(Loans.tab(main, 3) instanceof MoreFragment && Loans.tab(main, 3).isResumed());
        assertTrue(Loans.tab(main, 0).isDetached());
        System.out.println("Screen reached: " + main.getClass().getSimpleName() + "\n"
                + Stand.screen(main.getWindow().getDecorView()));
    }
}

package com.dranevex.yixuedai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the app from its launcher, as the README's start command does, and prints the screen it reaches. */
    @Test
    @SuppressWarnings("unchecked")
    public void launcherShowsSplashThenMainActivityWithFourTabs() throws Exception {
        Stand.startBackend();
        assertTrue(YiXueDaiApplication.instance.dbManager != null);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dranevex.yixuedai");
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        assertEquals(LoadingActivity.class, splash.getClass());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        RadioGroup tabs = main.findViewById(R.id.main_tabs);
        assertEquals(4, tabs.getChildCount());
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        assertEquals(4, fragments.size());
        assertTrue(fragments.get(0) instanceof HomeFragment && fragments.get(0).isVisible());
        tabs.check(R.id.main_tab_more);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragments.get(3) instanceof MoreFragment && fragments.get(3).isVisible());
        assertTrue(fragments.get(0).isHidden());
        System.out.println("Screen reached: " + main.getClass().getSimpleName() + "\n"
                + Stand.screen(main.getWindow().getDecorView()));
    }
}

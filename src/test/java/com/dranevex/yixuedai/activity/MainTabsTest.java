package com.dranevex.yixuedai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.event.MyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    @Test
    public void tabSwitchResumesOnlyTheShownTabAndLoginListsTheStudentsLoans() throws Exception {
        Loans.loggedOut();
        MainActivity main = Loans.main();
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_info, R.id.main_tab_account, R.id.main_tab_more};
        Class<?>[] kinds = {HomeFragment.class, InfoFragment.class, AccountFragment.class, MoreFragment.class};
        // For each tab clicked, fragments are looked up by tag. Only the fragment at the clicked
        // index may be resumed or have a view; the other three stay created but hidden. For t=2,
        // only the AccountFragment passes both checks.
        for (int t = 0; t < 4; t++) {
            main.findViewById(tabs[t]).performClick();
            for (int i = 0; i < 4; i++) {
                Fragment tab = Loans.tab(main, i);
                assertTrue(kinds[i].isInstance(tab));
                assertEquals("tab " + t + " fragment " + i, i == t, tab.isResumed());
                assertEquals("tab " + t + " fragment " + i, i == t, tab.getView() != null);
            }
        }

        main.findViewById(R.id.main_tab_account).performClick();
        TextView button = main.findViewById(R.id.action_button);
        // While logged out, the account tab's action button reads "登录", and both it and the loan
        // row open the code-login screen with no applyId extra.
        assertEquals("登录", button.getText().toString());
        button.performClick();
        assertEquals("LoginWithVerifycodeActivity null", Loans.started(main));
        main.findViewById(R.id.loan_layout).performClick();
        assertEquals("LoginWithVerifycodeActivity null", Loans.started(main));

        // a student with two loans logs in on the home tab: the list shows them without a pull
        main.findViewById(R.id.main_tab_home).performClick();
        Stand.login("13900000201");
        // This student ends up with a granted loan and a second, freshly opened application.
        String granted = Loans.grantedLoan();
        Loans.openApplication();
        // LoginWithVerifycodeActivity posts LOGIN once the student is logged in
        EventBus.getDefault().post(new MyEvent<String>(MyEvent.EventType.LOGIN, "shuaxin"));
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The list reloads in response to the event and fills asynchronously, so the test waits
        // until the adapter holds 3 items.
        Stand.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        main.findViewById(R.id.main_tab_account).performClick();
        // Once logged in, the account tab's button shows the phone number instead of "登录".
        assertEquals("13900000201", ((TextView) main.findViewById(R.id.action_button)).getText().toString());
        main.findViewById(R.id.loan_layout).performClick();
        // The loan row opens MyLoanInfoActivity for the granted loan's applyId, not for the
        // application opened after it.
        assertEquals("MyLoanInfoActivity " + granted, Loans.started(main));
    }

    @Test
    public void infoTabShowsTheThreeImageBannerWithoutAdvancing() {
        Loans.loggedOut();
        MainActivity main = Loans.main();
        main.findViewById(R.id.main_tab_info).performClick();
        // Idling lets the info fragment create its view after the tab click.
        Loans.idle();
        ViewPager banner = Loans.tab(main, 1).getView().findViewById(R.id.pager_banner);
        assertEquals(3, banner.getAdapter().getCount());
        assertTrue(((ImageView) banner.getChildAt(0)).getDrawable() != null);
        // Ten seconds of clock time pass on the main looper, yet the banner is still on item 0, so
        // it never advances by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, banner.getCurrentItem());
    }
}

/*
 * Tests the home tab of the main screen: the banner's automatic paging, and the list whose header
 * rows and loan rows depend on whether a user is logged in. Every test starts logged out through
 * Loans.loggedOut. Logged-in tests log in through Stand and build server-side loans or
 * applications before opening the screen. Clicks are checked through Loans.started, which the
 * assertions show yields the started activity's simple name and its applyId extra, or null when
 * nothing started.
 */
package com.dranevex.yixuedai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.YiXueDaiApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        Loans.loggedOut();
    }

    /**
     * Advances virtual time on the main looper, running every delayed post that falls due within
     * it.
     */
    private static void waitFor(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void bannerAdvancesEveryFiveSecondsAndStopsWhileStopped() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager banner = controller.get().findViewById(R.id.pager_banner);
        // Three pages that wrap around: after page 2, the next tick returns to 0.
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(0, banner.getCurrentItem());
        waitFor(5);
        assertEquals(1, banner.getCurrentItem());
        waitFor(5);
        assertEquals(2, banner.getCurrentItem());
        waitFor(5);
        assertEquals(0, banner.getCurrentItem());

        // While stopped, no page change happens even across four intervals. After resuming, the
        // five-second count starts again, so one interval moves to page 1.
        controller.pause().stop();
        waitFor(20);
        assertEquals(0, banner.getCurrentItem());
        controller.start().resume();
        waitFor(5);
        assertEquals(1, banner.getCurrentItem());
    }

    @Test
    public void loggedOutShowsTwoHeaderRowsAndTheHeaderOpensLogin() {
        MainActivity main = Loans.main();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Logged out, the list holds only the two header rows.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(main.getString(R.string.home_apply), Sections.text(Loans.row(list, 0).findViewById(R.id.logined_txt)));
        View second = Loans.row(list, 1);
        assertEquals(main.getString(R.string.logout), Sections.text(second.findViewById(R.id.logined_txt)));
        // a recycled "log in" row shown as the first row says "apply" again
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, R.layout.header_item);
        list.getAdapter().bindViewHolder(holder, 1);
        list.getAdapter().bindViewHolder(holder, 0);
        assertEquals(main.getString(R.string.home_apply), Sections.text(holder.itemView.findViewById(R.id.logined_txt)));
        second.performClick();
        assertEquals("LoginWithVerifycodeActivity null", Loans.started(main));
    }

    @Test
    public void loggedInRefreshListsApplicationsWithStatusAndOpensThem() throws Exception {
        Stand.login("13900000101");
        String granted = Loans.grantedLoan();
        String open = Loans.openApplication();
        // Moves the open application to status 1, which the list shows as submitted.
        backend.Backend.moveStatus(open, "1", "1", "申请已提交", "");

        MainActivity main = Loans.main();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Two loans plus one header row; this count appears only after the refresh response
        // arrives.
        Stand.waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(2, YiXueDaiApplication.getLoanList().size());
        // newest first: the submitted one, then the granted one
        View first = Loans.row(list, 1);
        assertEquals("已提交", Sections.text(first.findViewById(R.id.apply_status)));
        View second = Loans.row(list, 2);
        assertEquals("还款中", Sections.text(second.findViewById(R.id.apply_status)));
        assertEquals("6000", Sections.text(second.findViewById(R.id.credit_sum)));
        // Ten characters: a date with no time part.
        assertEquals(10, Sections.text(second.findViewById(R.id.time)).length());

        second.performClick();
        assertEquals("MyLoanInfoActivity " + granted, Loans.started(main));
        first.performClick();
        assertEquals("ApplyDetailActivity " + open, Loans.started(main));
    }

    @Test
    public void headerStartsAnApplicationOnlyWhenOneIsOpenForFilling() throws Exception {
        Stand.login("13900000102");
        MainActivity main = Loans.main();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Loans.row(list, 0).performClick();
        // The click waits on the server before starting anything, so the start is polled for
        // rather than read at once.
        Stand.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("ApplyInfoActivity null", Loans.started(main));
        String applyId = backend.Backend.applyIdOf("13900000102");
        assertEquals(applyId, YiXueDaiApplication.getApplyId());

        // the lender asks for material: the header says so and opens nothing
        backend.Backend.moveStatus(applyId, "2", "2", "待补充资料", "请补充学籍信息");
        // Status 2 asks for more material, so the header shows a toast and starts nothing.
        Loans.row(list, 0).performClick();
        Stand.waitUntil(() -> "您有一条借款申请需要补充资料".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Loans.started(main));
    }
}

/*
 * Tests the loan screens reached from the home list: the no-application screen, the application
 * detail list, the repayment summary with its period grid and popup, and the in-app web page. Each
 * test starts logged out. Server-side state is built through Loans and backend.Backend before a
 * screen is opened with an applyId extra, and asynchronous loads are waited on with
 * Stand.waitUntil. The grid and web tests set fields or shadow state directly to reach branches
 * that the backend does not produce.
 */
package com.dranevex.yixuedai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.model.Repayment;
import com.dranevex.yixuedai.model.RepaymentSchedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.LocalDate;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LoanScreensTest {

    @Before
    public void setUp() {
        Loans.loggedOut();
    }

    @Test
    public void noApplyScreenStartsAnApplication() throws Exception {
        Stand.login("13900000401");
        NoApplyActivity activity = Robolectric.buildActivity(NoApplyActivity.class).setup().get();
        // The button asks the server for an application before opening the checklist, so the start
        // is polled for.
        activity.findViewById(R.id.applyButton).performClick();
        Stand.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("ApplyInfoActivity null", Loans.started(activity));
        // The id the server created becomes the app's current applyId.
        assertEquals(backend.Backend.applyIdOf("13900000401"), YiXueDaiApplication.getApplyId());
    }

    @Test
    public void applyDetailShowsLoanAndStatusesAndLinksToMaterial() throws Exception {
        Stand.login("13900000402");
        String applyId = Loans.applicationWithLoan();
        backend.Backend.moveStatus(applyId, "1", "1", "申请已提交", "请等待审核");
        backend.Backend.moveStatus(applyId, "2", "2", "待补充资料", "请补充学籍信息");
        ApplyDetailActivity activity = Robolectric.buildActivity(ApplyDetailActivity.class,
                new Intent().putExtra("applyId", applyId)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        Stand.waitUntil(() -> list.getAdapter() != null);
        // One header row, one link row and one row for each of the two statuses moved above.
        assertEquals(4, list.getAdapter().getItemCount());
        View header = Loans.row(list, 0);
        assertEquals("等额本息，月利率0.50%", Sections.text(header.findViewById(R.id.loan_scheme)));
        assertEquals("￥6000", Sections.text(header.findViewById(R.id.total_loan)));
        assertEquals("申请已提交", Sections.text(Loans.row(list, 2).findViewById(R.id.status_text)));
        assertEquals("请补充学籍信息", Sections.text(Loans.row(list, 3).findViewById(R.id.status_remark)));

        TextView link = Loans.row(list, 1).findViewById(R.id.message);
        assertEquals("点此补充资料", link.getText().toString());
        // The link opens the checklist and passes the material request's remark as the demo extra.
        link.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ApplyInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("请补充学籍信息", intent.getStringExtra("demo"));

        // the material is in, the lender reviews: pull-to-refresh shows the new entry and drops the link
        backend.Backend.moveStatus(applyId, "3", "3", "审核中", "");
        // Called directly with the screen's refresh layout, as a pull gesture would.
        activity.onRefreshBegin(activity.refreshLayout);
        Stand.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        // The latest status is no longer the material request, so the link row hides its message.
        assertEquals(View.GONE, Loans.row(list, 1).findViewById(R.id.message).getVisibility());
    }

    @Test
    public void applyDetailPullWithoutApplyIdEnds() {
        // Built without an applyId extra, so there is nothing to load.
        ApplyDetailActivity activity = Robolectric.buildActivity(ApplyDetailActivity.class).setup().get();
        // A zero minimum loading time lets the refresh end inside autoRefresh, so isRefreshing is
        // already false on the next line.
        activity.refreshLayout.setLoadingMinTime(0);
        activity.refreshLayout.autoRefresh(true);
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    @Test
    public void myLoanInfoShowsSummaryGridAndPeriodPopup() throws Exception {
        Stand.login("13900000403");
        String applyId = Loans.grantedLoan();
        MyLoanInfoActivity activity = Robolectric.buildActivity(MyLoanInfoActivity.class,
                new Intent().putExtra("applyId", applyId)).setup().get();
        View screen = activity.findViewById(R.id.mainLayout);
        Stand.waitUntil(() -> Sections.text(screen.findViewById(R.id.periodsText)).length() > 0);
        // Twelve periods for the granted loan, and each becomes one grid cell.
        assertEquals("共12期", Sections.text(screen.findViewById(R.id.periodsText)));
        assertEquals("等额本息，月利率0.50%", Sections.text(screen.findViewById(R.id.loanSchemeText)));
        assertEquals("￥6000", Sections.text(screen.findViewById(R.id.totalLoanText)));
        GridView grid = activity.findViewById(R.id.scheduleGrid);
        assertEquals(12, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("第1期", Sections.text(content.findViewById(R.id.periodText)));
        // The first due date is one month after today, in LocalDate's ISO form.
        assertEquals("还款日：" + LocalDate.now().plusMonths(1), Sections.text(content.findViewById(R.id.repayDayText)));
        // The level monthly payment on 6000 over 12 periods at 0.5% a month: 6000 × 0.005 ×
        // 1.005^12 / (1.005^12 − 1) ≈ 516.40.
        assertEquals("应还金额：516.40元", Sections.text(content.findViewById(R.id.amountText)));
        content.findViewById(R.id.confirmButton).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void gridMarksThePeriodsWhoseArrearageIsNotZero() {
        MyLoanInfoActivity activity = Robolectric.buildActivity(MyLoanInfoActivity.class).setup().get();
        // Repayment is set directly, so showSchedule runs without a server load.
        activity.repayment = new Repayment();
        activity.repayment.data = new ArrayList<RepaymentSchedule>();
        // Only an arrearage of "0" hides the mark; any other value, even "1", shows it.
        String[] arrearages = {"0", "516.40", "0", "1"};
        for (int i = 0; i < arrearages.length; i++) {
            RepaymentSchedule period = new RepaymentSchedule();
            period.currentPeriod = String.valueOf(i + 1);
            period.arrearage = arrearages[i];
            activity.repayment.data.add(period);
        }
        activity.showSchedule();
        GridView grid = activity.findViewById(R.id.scheduleGrid);
        // The period count comes from the size of the list.
        assertEquals("共4期", Sections.text(grid.getRootView().findViewById(R.id.periodsText)));
        int[] marks = {View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.VISIBLE};
        View cell = null;
        for (int i = 0; i < marks.length; i++) {
            // cells are recycled: each bind sets the mark again
            cell = grid.getAdapter().getView(i, cell, grid);
            assertEquals(String.valueOf(i + 1), Sections.text(cell.findViewById(R.id.period)));
            assertEquals("period " + (i + 1), marks[i], cell.findViewById(R.id.repayed).getVisibility());
        }
    }

    @Test
    public void webPageLoadsHttpsWithSessionCookiesProgressAndHistory() throws Exception {
        Stand.login("13900000404");
        String studentUUId = YiXueDaiApplication.getCurrentUser().studentUUId;
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent().putExtra("url", "http://localhost:18000/help")).setup().get();
        WebView web = activity.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        // The http scheme of the url extra is rewritten to https before loading.
        assertEquals("https://localhost:18000/help", shadow.getLastLoadedUrl());
        // Cookies are set on the https URL and carry the logged-in user's studentUUId and the
        // device id.
        String cookies = CookieManager.getInstance().getCookie("https://localhost:18000/help");
        assertTrue(cookies, cookies.contains("studentUUId=" + studentUUId));
        assertTrue(cookies, cookies.contains("devUUID=" + YiXueDaiApplication.uniqueDeviceId));
        // A suffix is appended after the WebView's default user agent string.
        assertTrue(web.getSettings().getUserAgentString().endsWith(" Android Puhui/1.0.2"));

        ProgressBar bar = activity.findViewById(R.id.progress_bar);
        // Client callbacks are invoked by hand because the shadow WebView loads nothing itself.
        shadow.getWebViewClient().onPageStarted(web, shadow.getLastLoadedUrl(), null);
        shadow.getWebChromeClient().onProgressChanged(web, 40);
        // Between page start and page finish, the bar is shown and follows the chrome client's
        // progress.
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(40, bar.getProgress());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        assertEquals(View.GONE, bar.getVisibility());

        shadow.setCanGoBack(true);
        // Back steps through page history while there is some, and finishes the screen only when
        // there is none.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadow.setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // Without a url extra, the page loads https on the host string resource.
        WebActivity root = Robolectric.buildActivity(WebActivity.class).setup().get();
        assertEquals("https://" + root.getString(R.string.host),
                shadowOf((WebView) root.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}

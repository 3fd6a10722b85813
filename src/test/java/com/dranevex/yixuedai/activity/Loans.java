package com.dranevex.yixuedai.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.http.ApplyHttper;
import com.dranevex.yixuedai.http.LoanInfoHttper;

import org.robolectric.Robolectric;

/** Shared steps of the tab and loan screen tests. */
final class Loans {

    private Loans() {
    }

    /** A fresh app holds no session (the app class keeps its session in static fields). */
    static void loggedOut() {
        YiXueDaiApplication.saveUser(null);
        YiXueDaiApplication.saveLoanList(null);
        YiXueDaiApplication.saveApplyId(null);
    }

    /** Has the stand-in open an application for the logged-in student (queryAppInfo) and returns its id. */
    static String openApplication() throws Exception {
        // Sections.call waits for the success answer; the new application's id is read from its
        // "applyId" field.
        return Sections.call(ApplyHttper::loadApplyInfo).getString("applyId");
    }

    /** An application with its training loan section (6000 in 12 periods), submitted through the app's http class. */
    static String applicationWithLoan() throws Exception {
        String applyId = openApplication();
        // The JSON body is built by string joins. It reads getCurrentUser(), so a user must
        // already be logged in. The applyId from the step above ties the loan section to that
        // application.
        Sections.call(listener -> LoanInfoHttper.submitLoanInfo("{\"orgCode\":\"100000001\",\"strCreditSum\":\"6000\","
                + "\"tuition\":\"7000\",\"course\":\"Java开发\",\"period\":\"12\",\"applyId\":\"" + applyId
                + "\",\"studentUUId\":\"" + YiXueDaiApplication.getCurrentUser().studentUUId + "\"}", listener));
        return applyId;
    }

    /** A loan the lender has granted (status 8): its repayment plan starts today. */
    static String grantedLoan() throws Exception {
        String applyId = applicationWithLoan();
        backend.Backend.moveStatus(applyId, "8", "6", "已放款", "放款成功");
        return applyId;
    }

    static MainActivity main() {
        // setup() takes the activity through create, start and resume, so its views and tab
        // fragments exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(MainActivity main, int i) {
        // Tabs are found by the tags "tab0" to "tab3". The cast is unchecked, so a wrong T fails
        // only where the caller uses the result.
        return (T) main.getSupportFragmentManager().findFragmentByTag("tab" + i);
    }

    /** The list's row at position, once laid out. */
    static View row(RecyclerView list, int position) {
        // findViewByPosition gives null for a row that has not been laid out, which is why the
        // looper is idled first.
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The screen started last and its "applyId" extra. */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so each call reports the next start. The
        // regex keeps only the text after the last dot. A start of com.x.MyLoanInfoActivity with
        // applyId "42" gives "MyLoanInfoActivity 42". A missing extra prints "null", and no start
        // at all returns null.
        return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "")
                + " " + intent.getStringExtra("applyId");
    }

    static void idle() {
        // Runs every task already queued on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

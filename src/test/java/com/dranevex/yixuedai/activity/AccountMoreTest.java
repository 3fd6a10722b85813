/*
 * Robolectric tests of MainActivity's account and more tabs against the in-process backend, driven
 * through the Loans helpers and Stand. Each test starts logged out and logs in its own phone
 * number so backend data do not mix. It then clicks views and checks the texts shown, the
 * activities started, the toasts and the dialogs. Between UI steps, backend.Backend calls set loan
 * states and version answers directly.
 */
package com.dranevex.yixuedai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.dialog.AlertDialog;
import com.dranevex.yixuedai.dialog.ConfirmDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class AccountMoreTest {

    @Before
    public void setUp() {
        // Runs before every test so that no earlier test's session leaks in, since the session
        // statics outlive each test's application.
        Loans.loggedOut();
    }

    @Test
    public void accountLoggedInShowsPhoneAndTheCurrentLoan() throws Exception {
        Stand.login("13900000301");
        String applyId = Loans.grantedLoan();
        // the home tab loads and saves the list; the account tab shown next reads it
        MainActivity main = accountAfterHomeLoad(1);
        TextView period = main.findViewById(R.id.return_period_text);
        TextView date = main.findViewById(R.id.repayment_date_text);
        // The action button's text is the logged-in phone number.
        assertEquals("13900000301", ((TextView) main.findViewById(R.id.action_button)).getText().toString());
        // The loan fields fill in after the tab is shown, so the test waits before reading them.
        Stand.waitUntil(() -> date.getText().length() > 0);
        assertEquals("1", period.getText().toString());
        // A freshly granted loan shows period 1 and a repayment date one month from today, in
        // LocalDate's yyyy-MM-dd form.
        assertEquals(LocalDate.now().plusMonths(1).toString(), date.getText().toString());

        main.findViewById(R.id.loan_layout).performClick();
        // Clicking the loan area opens the loan details screen for the granted application's id.
        assertEquals("MyLoanInfoActivity " + applyId, Loans.started(main));
    }

    /** The account tab, shown once the home tab has loaded and saved the student's n applications. */
    private static MainActivity accountAfterHomeLoad(int n) throws Exception {
        MainActivity main = Loans.main();
        // Waiting for the saved list size, not just for the screen, makes sure the account tab
        // reads the list the home tab stored.
        Stand.waitUntil(() -> YiXueDaiApplication.getLoanList() != null && YiXueDaiApplication.getLoanList().size() == n);
        main.findViewById(R.id.main_tab_account).performClick();
        return main;
    }

    @Test
    public void currentLoanIsTheFirstGrantedElseTheFirstElseNone() throws Exception {
        Stand.login("13900000302");
        String settled = Loans.grantedLoan();
        backend.Backend.moveStatus(settled, "10", "5", "已结清", "");
        String overdue = Loans.grantedLoan();
        backend.Backend.moveStatus(overdue, "9", "7", "已逾期", "");
        String submitted = Loans.openApplication();
        backend.Backend.moveStatus(submitted, "1", "1", "申请已提交", "");
        // newest first: submitted, overdue (9), settled (10)
        MainActivity main = accountAfterHomeLoad(3);
        main.findViewById(R.id.loan_layout).performClick();
        // The submitted application comes first in the list, so choosing the overdue one shows
        // that a granted loan outranks list position.
        assertEquals("MyLoanInfoActivity " + overdue, Loans.started(main));

        backend.Backend.moveStatus(overdue, "7", "4", "放款中", "");
        backend.Backend.moveStatus(settled, "6", "4", "已授信", "");
        // Clearing the saved list makes the next home load fetch the moved statuses again.
        YiXueDaiApplication.saveLoanList(null);
        main = accountAfterHomeLoad(3);
        main.findViewById(R.id.loan_layout).performClick();
        // With no granted loan left, the first application in the list, the submitted one, opens
        // its apply details, and the period reads 0.
        assertEquals("ApplyDetailActivity " + submitted, Loans.started(main));
        assertEquals("0", ((TextView) main.findViewById(R.id.return_period_text)).getText().toString());

        Loans.loggedOut();
        Stand.login("13900000305");
        // A new phone number has no applications, so the click opens NoApplyActivity with a null
        // application id.
        main = accountAfterHomeLoad(0);
        main.findViewById(R.id.loan_layout).performClick();
        assertEquals("NoApplyActivity null", Loans.started(main));
    }

    @Test
    public void forcedUpdateDownloadsTheApkAndHandsItToTheInstaller() throws Exception {
        // Marks external storage as mounted, since the apk is expected directly under the external
        // storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Stand.login("13900000303");
        backend.Backend.setVersions("1.1.0", "1.1.0");
        MainActivity main = Loans.main();
        main.findViewById(R.id.main_tab_more).performClick();
        main.findViewById(R.id.updateText).performClick();
        Stand.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_dialog_confirm).performClick();
        // Confirming closes the dialog at once; the download then runs in the background until the
        // install intent is started.
        assertTrue(!dialog.isShowing());
        Stand.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "example-release.apk"), apk);
        // The file is opened as a zip, and its assets/version entry must read 1.1.0, which shows
        // the whole archive arrived.
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("1.1.0", new String(zip.getInputStream(zip.getEntry("assets/version")).readAllBytes(), "UTF-8"));
        }
        // Removes the apk so later runs find no file at that path.
        Files.delete(apk.toPath());
    }

    @Test
    public void versionCheckNeedsLoginAndAnswersLatestOrOffersTheUpdate() throws Exception {
        MainActivity main = Loans.main();
        main.findViewById(R.id.main_tab_more).performClick();
        main.findViewById(R.id.updateText).performClick();
        // Without a login, the check is refused with a toast before any dialog appears.
        assertEquals("请登录后再更新", ShadowToast.getTextOfLatestToast());

        Stand.login("13900000304");
        backend.Backend.setVersions("1.0.2", "1.0.0");
        main = Loans.main();
        main.findViewById(R.id.main_tab_more).performClick();
        main.findViewById(R.id.updateText).performClick();
        // With this version answer from the backend, the app reports that it is already up to
        // date.
        Stand.waitUntil(() -> "您的示例应用已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        backend.Backend.setVersions("1.0.3", "1.0.0");
        main.findViewById(R.id.updateText).performClick();
        // A different answer opens an AlertDialog asking whether to update, and the negative
        // button closes it.
        Stand.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("是否更新到新版本", ((TextView) dialog.findViewById(R.id.tv_dialog_message)).getText().toString());
        dialog.findViewById(R.id.bt_negative).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void callStartsTheDialerForTheServiceNumber() {
        MainActivity main = Loans.main();
        main.findViewById(R.id.main_tab_more).performClick();
        main.findViewById(R.id.callText).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        // The call entry dials the fixed service number directly with ACTION_CALL instead of
        // opening the dialer with ACTION_DIAL.
        assertEquals(Uri.parse("tel:400-0000-000"), intent.getData());
    }
}

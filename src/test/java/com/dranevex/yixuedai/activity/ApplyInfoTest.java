/*
 * Exercises the application checklist screen against the backend: which section rows are enabled,
 * what each row says, the step icon, and the submit button. Section completion lives in SharedData
 * keys, where "0" marks a section done and "1" marks it not done. The screen loads these from the
 * server when it opens and reads them again when an event arrives on the default EventBus. The
 * helpers open the screen and wait for a chosen key to reach a value, read the step icon's
 * resource id, and act like a section screen reporting itself finished.
 */
package com.dranevex.yixuedai.activity;

import static com.dranevex.yixuedai.activity.Sections.call;
import static com.dranevex.yixuedai.activity.Sections.ids;
import static com.dranevex.yixuedai.activity.Sections.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.ContactsHttper;
import com.dranevex.yixuedai.http.ImageHttp;
import com.dranevex.yixuedai.http.LoanInfoHttper;
import com.dranevex.yixuedai.http.PersonalInfoHttper;
import com.dranevex.yixuedai.http.XuejiHttper;
import com.dranevex.yixuedai.model.ApplyContacts;
import com.dranevex.yixuedai.model.ApplyStudentInfo;
import com.dranevex.yixuedai.util.SharedData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class ApplyInfoTest {

    /**
     * Loading is asynchronous, so the screen is returned only once loadedKey holds loadedValue.
     */
    private static ApplyInfoActivity open(String loadedKey, String loadedValue) throws Exception {
        ApplyInfoActivity activity = Robolectric.buildActivity(ApplyInfoActivity.class).setup().get();
        Stand.waitUntil(() -> loadedValue.equals(SharedData.getString(loadedKey)));
        return activity;
    }

    private static int icon(ApplyInfoActivity activity) {
        // Reads which drawable resource the shadow created the icon from, so tests compare
        // R.drawable ids instead of pixels.
        return shadowOf(((ImageView) activity.findViewById(R.id.status_icon)).getDrawable()).getCreatedFromResId();
    }

    /** As a section screen does when it is done. */
    private static void sectionDone(String key, MyEvent.EventType type) {
        // The flag is written before the post so that the refresh triggered by the event already
        // sees the section as done.
        SharedData.putString(key, "0");
        EventBus.getDefault().post(new MyEvent<String>(type, "shuaxin"));
    }

    /** The sections from the server's flags, the step icon, submit at five, and both submit answers. */
    @Test
    public void checklistFollowsServerFlagsAndSubmits() throws Exception {
        Sections.openApplication("13800136001");
        // A fresh application has its training-loan flag at "1", and that alone keeps the personal
        // row disabled.
        assertFalse(open("trainLoanInfo_complete", "1").findViewById(R.id.personal_item).isEnabled());

        // Four sections stored at the server through the app's own http classes; no school record.
        call(l -> LoanInfoHttper.submitLoanInfo("{\"orgCode\":\"100000001\",\"strCreditSum\":\"8000\"," + ids() + "}", l));
        // The personal record reuses the ids fragment, so it attaches to the same application as
        // the loan record.
        call(l -> PersonalInfoHttper.submitPersonalInfo("{\"province\":\"广东省\"," + ids() + "}", l));
        ApplyContacts contacts = new ApplyContacts();
        contacts.applyId = YiXueDaiApplication.getApplyId();
        contacts.studentUUId = YiXueDaiApplication.getCurrentUser().studentUUId;
        call(l -> ContactsHttper.submitContacts(contacts, l));
        String png = Sections.png().getPath();
        // Three image types are uploaded; once the screen has loaded, the upload flag reads "0".
        for (String type : new String[]{"B1-p", "B1-o", "C9-p"}) {
            call(l -> ImageHttp.uploadImage(type, png, l));
        }
        ApplyInfoActivity checklist = open("uploadInfo_complete", "0");
        assertEquals("已填写", text(checklist.findViewById(R.id.contacts_text)));
        assertEquals("去填写", text(checklist.findViewById(R.id.xueji_text)));
        // Icon number is the count of done sections plus one. Here loan, personal, contacts and
        // upload are done (4), giving icon 5, and submit stays off until all five are done.
        assertEquals(R.drawable.icon_5, icon(checklist));
        assertFalse(checklist.findViewById(R.id.submit_button).isEnabled());

        // The school screen reports itself done, but the server has no school record: answer 2 reopens it.
        sectionDone("xueji_complete", MyEvent.EventType.XuejiInfoActivity);
        // The local flag alone moves the icon to 6 and enables submit; the server's view of the
        // school record is only consulted on the click.
        assertEquals(R.drawable.icon_6, icon(checklist));
        assertTrue(checklist.findViewById(R.id.submit_button).isEnabled());
        checklist.findViewById(R.id.submit_button).performClick();
        // The server's answer sets the school flag back to "1". Waiting on that keeps the
        // following assertions from racing the response.
        Stand.waitUntil(() -> "1".equals(SharedData.getString("xueji_complete")));
        assertEquals("学籍信息未通过，请重新填写学籍信息", ShadowToast.getTextOfLatestToast());
        assertFalse(checklist.findViewById(R.id.submit_button).isEnabled());

        ApplyStudentInfo school = new ApplyStudentInfo();
        school.applyId = contacts.applyId;
        school.studentUUId = contacts.studentUUId;
        call(l -> XuejiHttper.submitStudentInfo(school, l));
        sectionDone("xueji_complete", MyEvent.EventType.XuejiInfoActivity);
        // Listening starts before the click, so the ApplyInfoActivity event posted on success is
        // captured.
        Sections.Events events = Sections.Events.listen();
        checklist.findViewById(R.id.submit_button).performClick();
        // A successful submit finishes the checklist.
        Stand.waitUntil(checklist::isFinishing);
        assertTrue(events.saw(MyEvent.EventType.ApplyInfoActivity));
        assertEquals("申请已提交，请等待审核", ShadowToast.getTextOfLatestToast());
    }

    /** refreshStatus: the training-loan section gates the other four and the count; a locked school record. */
    @Test
    public void refreshStatusGateAndCount() throws Exception {
        Sections.openApplication("13800136002");
        ApplyInfoActivity activity = open("trainLoanInfo_complete", "1");
        for (String key : new String[]{"personalInfo_complete", "xueji_complete", "contactsInfo_complete", "uploadInfo_complete"}) {
            SharedData.putString(key, "0");
        }
        // With the training-loan flag at "1", refreshStatus shows icon 1 even though the other
        // four flags read done, and it keeps the upload row and submit disabled.
        activity.refreshStatus();
        assertEquals(R.drawable.icon_1, icon(activity));
        assertFalse(activity.findViewById(R.id.upload_item).isEnabled());
        assertFalse(activity.findViewById(R.id.submit_button).isEnabled());

        SharedData.putString("contactsInfo_complete", "1");
        // With canChangeXueji false the school row stays disabled, and the same false is passed on
        // to the personal screen opened below.
        activity.canChangeXueji = false;
        sectionDone("trainLoanInfo_complete", MyEvent.EventType.TrainLoanActivity);
        // Loan, personal, school and upload are done and contacts is not: 4 done gives icon 5. The
        // school flag counts as done even though its row is locked.
        assertEquals(R.drawable.icon_5, icon(activity));
        assertFalse(activity.findViewById(R.id.submit_button).isEnabled());
        assertFalse(activity.findViewById(R.id.xueji_item).isEnabled());
        assertEquals("去填写", text(activity.findViewById(R.id.contacts_text)));

        activity.findViewById(R.id.personal_item).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalInfoActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("canChangeXueji", true));
    }
}

/*
 * Tests the contacts screen: picking a contact from the phone, typing the others, keeping a draft
 * across a destroyed and rebuilt screen, submitting, and the rules the form checks before sending.
 * The phone book is a Sections.Device content provider registered under the contacts authority. A
 * pick is simulated by handing the screen a RESULT_OK intent whose data is a contact uri. The
 * submit helper returns the toast the click produced, so null means the click showed no toast at
 * all.
 */
package com.dranevex.yixuedai.activity;

import static com.dranevex.yixuedai.activity.Sections.text;
import static com.dranevex.yixuedai.activity.Sections.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Spinner;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.encrypt.Des3;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.ContactsHttper;
import com.dranevex.yixuedai.util.SharedData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsInfoTest {

    private static String submit(ContactsInfoActivity activity) {
        // Reset first, so a toast from an earlier click is not read as this click's answer.
        ShadowToast.reset();
        activity.findViewById(R.id.apply_contcts_next_button).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** A contact from the phone, two typed, a type, the draft, submit, the server's copy. */
    @Test
    public void picksFromPhoneKeepsDraftAndSubmits() throws Exception {
        Sections.openApplication("13800136301");
        // Registered before the screen is built, so the pick result below resolves contact 7
        // through this provider.
        Robolectric.setupContentProvider(Sections.Device.class, ContactsContract.AUTHORITY);
        ActivityController<ContactsInfoActivity> first = Robolectric.buildActivity(ContactsInfoActivity.class).setup();
        ContactsInfoActivity activity = first.get();
        activity.findViewById(R.id.acs_family_tel_pick).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The returned uri names contact 7; the screen fills both the family name and the family
        // number from it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("张三", text(activity.findViewById(R.id.acs_family_name_pick)));
        assertEquals("13800138001", text(activity.findViewById(R.id.acs_family_tel_edit)));
        ((Spinner) activity.findViewById(R.id.acs_family_spinner)).setSelection(1);
        type(activity, R.id.acs_other_name_pick, "李四");
        type(activity, R.id.acs_other_tel_edit, "13900139002");
        // Tearing down the first screen is what keeps the draft; the second screen reads it back
        // when it is created.
        first.pause().stop().destroy();

        ContactsInfoActivity again = Robolectric.buildActivity(ContactsInfoActivity.class).setup().get();
        assertEquals("张三", text(again.findViewById(R.id.acs_family_name_pick)));
        assertEquals("13800138001", text(again.findViewById(R.id.acs_family_tel_edit)));
        assertEquals("母亲", ((Spinner) again.findViewById(R.id.acs_family_spinner)).getSelectedItem());
        type(again, R.id.acs_urgent_name_pick, "王五");
        // Spaces in a typed number are dropped before sending, so the server copy holds only the
        // eleven digits.
        type(again, R.id.acs_urgent_tel_edit, "137 0013 7003");
        Sections.submitSection(again, R.id.apply_contcts_next_button, MyEvent.EventType.ContactsInfoActivity,
                "保存联系人信息成功", "contactsInfo_complete");

        // Names and relation types come back in plain text, while phone numbers are stored
        // Des3-encrypted.
        JSONObject stored = Sections.call(ContactsHttper::loadContacts);
        assertEquals("张三", stored.getString("strname1"));
        assertEquals("母亲", stored.getString("strtype1"));
        assertEquals("13700137003", Des3.decrypt(stored.getString("strtel3")));
    }

    /** validateForm: same names, invalid and same numbers, a blank field; the name filter. */
    @Test
    public void formRulesAndNameFilter() throws Exception {
        Sections.openApplication("13800136302");
        // a draft's unlisted type selects the first one
        SharedData.putString("contactsInfo", "{\"strtype1\":\"叔叔\"}");
        ContactsInfoActivity activity = Robolectric.buildActivity(ContactsInfoActivity.class).setup().get();
        assertEquals("父亲", ((Spinner) activity.findViewById(R.id.acs_family_spinner)).getSelectedItem());
        // The name filter drops characters such as slash, star, quote, question mark, angle
        // brackets and bar as they are typed.
        type(activity, R.id.acs_family_name_pick, "张/三*");
        type(activity, R.id.acs_other_name_pick, "李\"四?");
        type(activity, R.id.acs_urgent_name_pick, "王<五>|");
        assertEquals("张三", text(activity.findViewById(R.id.acs_family_name_pick)));
        assertEquals("李四", text(activity.findViewById(R.id.acs_other_name_pick)));
        assertEquals("王五", text(activity.findViewById(R.id.acs_urgent_name_pick)));
        type(activity, R.id.acs_family_tel_edit, "13800138001");
        type(activity, R.id.acs_other_tel_edit, "13900139002");
        type(activity, R.id.acs_urgent_tel_edit, "13700137003");

        // Each click reports only the first failure. The order is name conflicts first
        // (family/other, other/urgent, family/urgent), then an invalid urgent number, then number
        // conflicts. Each step below clears one problem to expose the next.
        type(activity, R.id.acs_other_name_pick, "张三");
        assertEquals("家庭联系人不能与其他联系人相同", submit(activity));
        type(activity, R.id.acs_other_name_pick, "王五");
        assertEquals("其他联系人不能与紧急联系人相同", submit(activity));
        type(activity, R.id.acs_urgent_name_pick, "张三");
        assertEquals("家庭联系人不能与紧急联系人相同", submit(activity));
        type(activity, R.id.acs_urgent_name_pick, "赵六");

        // Too short for a phone number; this check comes before any duplicate-number check.
        type(activity, R.id.acs_urgent_tel_edit, "12345");
        assertEquals("紧急联系人电话无效", submit(activity));
        type(activity, R.id.acs_urgent_tel_edit, "13800138001");
        assertEquals("家庭联系人电话不能与紧急联系人电话相同", submit(activity));
        type(activity, R.id.acs_urgent_tel_edit, "13900139002");
        assertEquals("其他联系人电话不能与紧急联系人电话相同", submit(activity));
        type(activity, R.id.acs_other_tel_edit, "13800138001");
        assertEquals("家庭联系人电话不能与其他联系人电话相同", submit(activity));

        // A blank field alone is refused without a message, and nothing is sent.
        type(activity, R.id.acs_other_tel_edit, "13600136004");
        // A lone space counts as blank.
        type(activity, R.id.acs_other_name_pick, " ");
        // Cleared just before the click, so only a dialog opened by this submit would be found.
        ShadowDialog.reset();
        assertNull(submit(activity));
        assertNull(ShadowDialog.getLatestDialog());
    }
}

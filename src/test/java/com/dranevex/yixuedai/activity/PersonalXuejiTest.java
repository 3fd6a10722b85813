package com.dranevex.yixuedai.activity;

import static com.dranevex.yixuedai.activity.Sections.text;
import static com.dranevex.yixuedai.activity.Sections.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.Spinner;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.dialog.DateDialog;
import com.dranevex.yixuedai.dialog.DictionaryDialog;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.XuejiHttper;
import com.dranevex.yixuedai.util.SharedData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class PersonalXuejiTest {

    private static void turn(Dialog dialog, int wheel, int item) {
        ((WheelView) dialog.findViewById(wheel)).setCurrentItem(item);
    }

    /** The address from the three wheels, submit, the server's copy shown again. */
    @Test
    public void personalInfoPicksAreaAndSubmits() throws Exception {
        Sections.openApplication("13800136201");
        PersonalInfoActivity activity = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        activity.findViewById(R.id.personalInfo_submitButton).performClick();
        // Submitting an empty form is refused with a toast, and nothing is sent.
        assertEquals("有未填信息，请完善", ShadowToast.getTextOfLatestToast());

        activity.areaView.performClick();
        Dialog area = ShadowDialog.getLatestDialog();
        assertTrue(area instanceof DictionaryDialog && area.isShowing());
        // Wheel indexes (1, 1, 2) select a province, a city and a district. Confirming shows the
        // three names joined by spaces.
        turn(area, R.id.dictionary_wheel_first, 1);
        turn(area, R.id.dictionary_wheel_second, 1);
        turn(area, R.id.dictionary_wheel_third, 2);
        area.findViewById(R.id.dictionary_confirm).performClick();
        assertFalse(area.isShowing());
        assertEquals("广东省 深圳市 南山区", text(activity.findViewById(R.id.personalInfo_areaView)));

        type(activity, R.id.personalInfo_addressInput, "科技园1号");
        Sections.submitSection(activity, R.id.personalInfo_submitButton, MyEvent.EventType.PersonalInfoActivity,
                "保存个人信息成功", "personalInfo_complete");

        // Deleting the local draft makes the second screen fill itself from the server's copy,
        // which arrives asynchronously. Hence the wait on the address.
        SharedData.remove("personalInfo");
        PersonalInfoActivity again = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
        Stand.waitUntil(() -> text(again.findViewById(R.id.personalInfo_addressInput)).equals("科技园1号"));
        assertEquals("广东省 深圳市 南山区", text(again.findViewById(R.id.personalInfo_areaView)));
    }

    /** School suggestions, the month wheel, spinners, draft, submit. */
    @Test
    public void xuejiSuggestsSchoolsPicksMonthKeepsDraftAndSubmits() throws Exception {
        Sections.openApplication("13800136202");
        // a draft's unlisted level and missing category select the defaults
        SharedData.putString("xuejiInfo", "{\"educational\":\"大专\"}");
        // The controller is kept so the screen can later be stopped and destroyed, which saves the
        // draft.
        ActivityController<XuejiInfoActivity> first = Robolectric.buildActivity(XuejiInfoActivity.class).setup();
        XuejiInfoActivity activity = first.get();
        // "大专" is not among the level choices, and the draft has no category, so the spinners fall
        // back to "本科" and "普通".
        assertEquals("本科", ((Spinner) activity.findViewById(R.id.xuejiInfo_educational)).getSelectedItem());
        assertEquals("普通", ((Spinner) activity.findViewById(R.id.xuejiInfo_educationalcategory)).getSelectedItem());
        AutoCompleteTextView school = activity.findViewById(R.id.xuejiInfo_workCompanyInput);
        school.setText("北京");
        ListAdapter suggestions = school.getAdapter();
        // Typing "北京" offers 3 schools, with "北京大学" first.
        assertEquals(3, suggestions.getCount());
        assertEquals("北京大学", suggestions.getItem(0));

        activity.enrollmentDateView.performClick();
        Dialog month = ShadowDialog.getLatestDialog();
        assertTrue(month instanceof DateDialog && month.isShowing());
        // The month picker hides its third (day) wheel, leaving only year and month.
        assertEquals(View.GONE, month.findViewById(R.id.wheel_third).getVisibility());
        // The year wheel starts at 1950, so index 70 is 2020. The month wheel is zero-based, so
        // index 8 is September, and the field shows "2020-09".
        turn(month, R.id.wheel_first, 2020 - 1950);
        turn(month, R.id.wheel_second, 8);
        month.findViewById(R.id.bt_confirm).performClick();
        assertEquals("2020-09", text(activity.findViewById(R.id.xuejiInfo_enrollmentDate)));
        ((Spinner) activity.findViewById(R.id.xuejiInfo_educationalcategory)).setSelection(1);
        school.setText("北京师范大学");
        // Stopping and destroying the screen stores the draft, which includes the category and
        // school typed above.
        first.pause().stop().destroy();

        XuejiInfoActivity again = Robolectric.buildActivity(XuejiInfoActivity.class).setup().get();
        assertEquals("北京师范大学", text(again.findViewById(R.id.xuejiInfo_workCompanyInput)));
        // The new screen restores category "成人" and the school from the draft.
        assertEquals("成人", ((Spinner) again.findViewById(R.id.xuejiInfo_educationalcategory)).getSelectedItem());
        Sections.submitSection(again, R.id.create_submitButton, MyEvent.EventType.XuejiInfoActivity,
                "保存学籍信息成功", "xueji_complete");

        JSONObject stored = Sections.call(XuejiHttper::loadStudentInfo);
        assertEquals("北京师范大学", stored.getString("strworkCompany"));
        assertEquals("2020-09", stored.getString("dateenrollment"));
        // The level sent is "本科", the default chosen when the draft's unlisted "大专" was loaded.
        assertEquals("本科", stored.getString("educational"));
        assertEquals("成人", stored.getString("educationalCategory"));
    }
}

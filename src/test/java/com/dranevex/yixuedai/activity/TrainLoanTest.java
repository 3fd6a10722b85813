/*
 * Tests the training-loan form. The organisation code is checked with the server and enables the
 * course picker. validateInput refuses a submit with one toast per rule, in a fixed order. The
 * fill test sends a complete form and compares it with the server's stored record. The validation
 * test walks every rule, checks that decimals are trimmed to two places, and checks the local
 * draft in SharedData: it is saved on stop, it restores the fields, it triggers a new code check,
 * and it falls back to the first period when the stored one is not listed.
 */
package com.dranevex.yixuedai.activity;

import static com.dranevex.yixuedai.activity.Sections.text;
import static com.dranevex.yixuedai.activity.Sections.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Spinner;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.Stand;
import com.dranevex.yixuedai.dialog.CourseWheelDialog;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.LoanInfoHttper;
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
public class TrainLoanTest {

    /** Types a 9-character org code and waits for the server's check to answer. */
    private static void orgCode(TrainLoanActivity activity, String code) throws Exception {
        // Old toasts are cleared so the wait cannot end on a stale one. It ends when the code is
        // accepted or when a failure toast appears.
        ShadowToast.reset();
        type(activity, R.id.orgCodeInput, code);
        Stand.waitUntil(() -> activity.orgCodeValid || ShadowToast.getTextOfLatestToast() != null);
    }

    private static String submit(TrainLoanActivity activity) {
        activity.findViewById(R.id.submitButton).performClick();
        // Validation runs on the click itself, so the refusal toast is already there to read.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Org code, course, start date, period, submit; the server's copy. */
    @Test
    public void fillsCheckedFormAndSubmits() throws Exception {
        Sections.openApplication("13800136101");
        TrainLoanActivity activity = Robolectric.buildActivity(TrainLoanActivity.class).setup().get();
        assertEquals("培训贷款信息", text(activity.findViewById(R.id.title_name)));
        // The course picker stays disabled until the org code has been accepted.
        assertFalse(activity.courseView.isEnabled());
        orgCode(activity, "100000001");
        // An accepted code fills in the school zone from the server's answer.
        assertEquals("北京海淀校区", text(activity.findViewById(R.id.schoolZoneView)));
        assertTrue(activity.courseView.isEnabled());

        activity.courseView.performClick();
        Dialog course = ShadowDialog.getLatestDialog();
        assertTrue(course instanceof CourseWheelDialog && course.isShowing());
        // Confirming without turning a wheel takes the first course, "职业资格-建造师".
        course.findViewById(R.id.bt_confirm).performClick();
        assertEquals("职业资格-建造师", text(activity.findViewById(R.id.courseView)));

        activity.startTimeView.performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 8 is September, and the field shows "2031-09-15" once the
        // posted callback runs.
        date.updateDate(2031, 8, 15);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2031-09-15", text(activity.findViewById(R.id.startTimeView)));

        type(activity, R.id.tuitionInput, "10000");
        type(activity, R.id.creditSumInput, "8000");
        ((Spinner) activity.findViewById(R.id.periodSpinner)).setSelection(1);
        Sections.submitSection(activity, R.id.submitButton, MyEvent.EventType.TrainLoanActivity,
                "数据上传成功", "trainLoanInfo_complete");

        JSONObject stored = Sections.call(LoanInfoHttper::loadLoanInfo);
        assertEquals("100000001", stored.getString("orgCode"));
        assertEquals("职业资格-建造师", stored.getString("course"));
        // Spinner position 1 is sent as "6" months.
        assertEquals("6", stored.getString("period"));
        // 2000.0 matches the tuition of 10000 minus the credit of 8000.
        assertEquals("2000.0", stored.getString("payed"));
    }

    /** validateInput's rules in order, an unknown code, two decimals, the draft. */
    @Test
    public void validationOrderRangesDecimalsAndDraft() throws Exception {
        Sections.openApplication("13800136102");
        ActivityController<TrainLoanActivity> controller = Robolectric.buildActivity(TrainLoanActivity.class).setup();
        TrainLoanActivity activity = controller.get();
        // The first rule is a valid org code, so an untouched form is refused on it.
        assertEquals("请填写正确的机构验证码", submit(activity));
        // An unknown code gives a failure toast and leaves the course picker disabled. Submit is
        // still refused on the code.
        orgCode(activity, "999999999");
        assertEquals("机构验证码校验失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.courseView.isEnabled());
        assertEquals("请填写正确的机构验证码", submit(activity));

        orgCode(activity, "100000003");
        assertEquals("请选择课程", submit(activity));
        // The course is set directly on the field, skipping the dialog.
        activity.courseView.setText("职业技能-计算机");
        // a lone decimal point counts as an empty field
        type(activity, R.id.tuitionInput, ".");
        type(activity, R.id.creditSumInput, ".");
        assertEquals("请填写课程费用", submit(activity));
        // Tuition is capped at 500000.
        type(activity, R.id.tuitionInput, "600000");
        assertEquals("课程费用不能大于50万", submit(activity));
        type(activity, R.id.tuitionInput, "10000");
        assertEquals("请填写申请授信额度", submit(activity));
        type(activity, R.id.creditSumInput, "3999");
        // Credit must lie from 4000 to 20000, so 3999 and 20001 are both refused.
        assertEquals("申请授信额度需要在4000~20000之间", submit(activity));
        type(activity, R.id.creditSumInput, "20001");
        assertEquals("申请授信额度需要在4000~20000之间", submit(activity));
        // 12000 is within range but above the tuition of 10000, so the next rule refuses it.
        type(activity, R.id.creditSumInput, "12000");
        assertEquals("申请授信额度不能大于课程费用", submit(activity));

        type(activity, R.id.tuitionInput, "12.345");
        // Digits after the second decimal are dropped as the text is typed: "12.345" becomes
        // "12.34", not "12.35".
        assertEquals("12.34", text(activity.findViewById(R.id.tuitionInput)));
        type(activity, R.id.creditSumInput, "1.23456");
        assertEquals("1.23", text(activity.findViewById(R.id.creditSumInput)));

        ((Spinner) activity.findViewById(R.id.periodSpinner)).setSelection(3);
        controller.pause().stop().destroy();
        TrainLoanActivity again = Robolectric.buildActivity(TrainLoanActivity.class).setup().get();
        assertEquals("100000003", text(again.findViewById(R.id.orgCodeInput)));
        // The org name shown comes back with the draft, even before the new code check answers.
        assertEquals("示例设计艺术培训学院", text(again.findViewById(R.id.orgNameView)));
        assertEquals("职业技能-计算机", text(again.findViewById(R.id.courseView)));
        assertEquals("12个月", ((Spinner) again.findViewById(R.id.periodSpinner)).getSelectedItem());
        // the draft's code is checked again, so the course can be chosen without retyping it
        Stand.waitUntil(() -> again.orgCodeValid);
        assertTrue(again.courseView.isEnabled());

        // a draft with an unlisted period shows the first one and is saved again on stop
        SharedData.putString("trainLoanInfo", "{\"period\":\"36\"}");
        // Only create, start and stop are run. An unlisted period of "36" selects the first entry,
        // and stop saves it as "3".
        Robolectric.buildActivity(TrainLoanActivity.class).create().start().stop();
        assertTrue(SharedData.getString("trainLoanInfo").contains("\"period\":\"3\""));
    }
}

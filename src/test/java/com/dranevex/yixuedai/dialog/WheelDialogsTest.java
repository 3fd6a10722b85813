/*
 * Exercises CourseWheelDialog and DateDialog through their wheels' setCurrentItem and, for the
 * course dialog, through raw touch events fed in by touch. The course text joins with dashes the
 * label of the first wheel, the label of the second, and a third label when the chosen second item
 * has one. The date dialog keeps the day within the chosen month's length and, on confirm, reports
 * the year, the 0-based month and the day.
 */
package com.dranevex.yixuedai.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kankan.wheel.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class WheelDialogsTest {

    /**
     * Builds a touch at x 50 and the given y, hands it straight to the wheel, then recycles the
     * event into MotionEvent's pool.
     */
    private static void touch(WheelView wheel, int action, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 50, y, 0);
        wheel.onTouchEvent(event);
        event.recycle();
    }

    /** The course text from the three linked wheels; a drag of the first wheel rebuilds the second only when it ends. */
    @Test
    public void courseTextFromThreeWheels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CourseWheelDialog dialog = new CourseWheelDialog(activity);
        assertEquals("职业资格-建造师", dialog.getSelectedText());
        // Changing the first wheel refills the second, and the text drops the third label when the
        // chosen second item has none.
        dialog.firstWheel.setCurrentItem(0);
        assertEquals("职业技能-汽修", dialog.getSelectedText());
        dialog.secondWheel.setCurrentItem(0);
        assertEquals("职业技能-计算机-UI设计", dialog.getSelectedText());
        dialog.secondWheel.setCurrentItem(4);
        assertEquals("职业技能-幼教-早教", dialog.getSelectedText());
        dialog.secondWheel.setCurrentItem(5);
        assertEquals("职业技能-语言-日语", dialog.getSelectedText());
        dialog.firstWheel.setCurrentItem(2);
        assertEquals("学历提升-在职研究生", dialog.getSelectedText());

        // One drag step is taken as 40 dp in pixels, so a move of that size turns the first wheel
        // by one item, here from 2 to 1.
        float item = 40 * activity.getResources().getDisplayMetrics().density;
        touch(dialog.firstWheel, MotionEvent.ACTION_DOWN, 300);
        touch(dialog.firstWheel, MotionEvent.ACTION_MOVE, 300 + item);
        assertEquals(1, dialog.firstWheel.getCurrentItem());
        // During the drag the first label already changes, but the second wheel still holds its
        // old items, so the text mixes the two until the drag ends.
        assertEquals("职业资格-在职研究生", dialog.getSelectedText());
        touch(dialog.firstWheel, MotionEvent.ACTION_UP, 300 + item);
        // ACTION_UP rebuilds the second wheel for the new first item, giving the same text as at
        // the start.
        assertEquals("职业资格-建造师", dialog.getSelectedText());
    }

    /** DateDialog: the day wheel follows the month and year; the listener gets the year, the 0-based month and the day. */
    @Test
    public void monthAndDayWheels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] set = new int[3];
        DateDialog dialog = new DateDialog(activity, (year, month, day) -> {
            set[0] = year;
            set[1] = month;
            set[2] = day;
        }, 2021, 0, 15);
        // Year items start at 1950, so 2021 is index 71; days start at 1, so day 15 is index 14.
        assertEquals(71, dialog.yearWheel.getCurrentItem());
        assertEquals(14, dialog.dayWheel.getCurrentItem());
        dialog.monthWheel.setCurrentItem(1);
        dialog.dayWheel.setCurrentItem(28);
        // February 2021 has 28 days, so index 28 (day 29) is rejected and the day stays at index
        // 14.
        assertEquals(14, dialog.dayWheel.getCurrentItem());
        dialog.yearWheel.setCurrentItem(2020 - 1950);
        // 2020 is a leap year, so index 28, which is day 29, is now allowed.
        dialog.dayWheel.setCurrentItem(28);
        dialog.show();
        dialog.findViewById(com.dranevex.yixuedai.R.id.bt_confirm).performClick();
        assertEquals("[2020, 1, 29]", java.util.Arrays.toString(set));

        // day 31 moved to February keeps the last day of February
        DateDialog end = new DateDialog(activity, null, 2021, 0, 31);
        end.monthWheel.setCurrentItem(1);
        // Index 27 is day 28, the last day of February 2021.
        assertEquals(27, end.dayWheel.getCurrentItem());
    }
}

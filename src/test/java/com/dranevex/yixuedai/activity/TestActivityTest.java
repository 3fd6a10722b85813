/*
 * Checks TestActivity: bt1 starts another instance, that instance's back button finishes it alone,
 * and its options menu holds action_settings with the expected title and handles a click.
 */
package com.dranevex.yixuedai.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.PopupMenu;

import com.dranevex.yixuedai.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    /** bt1 opens another TestActivity, its back button finishes that one, the menu offers action_settings. */
    @Test
    public void openAgainBackAndMenu() {
        TestActivity first = Robolectric.buildActivity(TestActivity.class).setup().get();
        first.findViewById(R.id.bt1).performClick();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), next.getComponent().getClassName());

        // The second screen is built from the captured intent, as the system would start it.
        TestActivity second = Robolectric.buildActivity(TestActivity.class, next).setup().get();
        second.findViewById(R.id.back_button).performClick();
        assertTrue(second.isFinishing());
        assertFalse(first.isFinishing());

        // A PopupMenu supplies an empty Menu for onCreateOptionsMenu to fill.
        Menu menu = new PopupMenu(first, first.findViewById(R.id.bt1)).getMenu();
        assertTrue(first.onCreateOptionsMenu(menu));
        assertEquals(first.getString(R.string.action_settings), menu.findItem(R.id.action_settings).getTitle().toString());
        // clickMenuItem returns true once a menu item has been selected.
        assertTrue(shadowOf(first).clickMenuItem(R.id.action_settings));
    }
}

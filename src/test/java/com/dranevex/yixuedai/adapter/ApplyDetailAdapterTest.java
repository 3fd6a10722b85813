/*
 * Checks ApplyDetailAdapter's rows by creating and binding each holder by hand into a plain
 * FrameLayout, with no RecyclerView attached. info builds a LoanInfo whose status texts are "s"
 * plus the code, so a bound row's text shows which status it holds. Status rows start at position
 * 2, after two leading rows. The test covers the icon for each code, the connecting lines, and the
 * row count with and without statuses.
 */
package com.dranevex.yixuedai.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.model.LoanInfo;
import com.dranevex.yixuedai.model.LoanInfoStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ApplyDetailAdapterTest {

    /**
     * Inflating layouts needs a real context, so the parent belongs to an Activity that has been
     * set up.
     */
    private final FrameLayout parent = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());

    private View bound(ApplyDetailAdapter adapter, int position) {
        // The view type comes from the position, so leading rows and status rows each inflate
        // their own layout.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static LoanInfo info(String... codes) {
        LoanInfo info = new LoanInfo();
        info.data = new ArrayList<LoanInfoStatus>();
        for (String code : codes) {
            LoanInfoStatus status = new LoanInfoStatus();
            status.statusCode = code;
            status.statusText = "s" + code;
            info.data.add(status);
        }
        return info;
    }

    @Test
    public void statusRowsShowTheIconOfTheirCodeAndLinesBetweenThem() {
        ApplyDetailAdapter adapter = new ApplyDetailAdapter(null);
        adapter.setLoanInfo(info("1", "2", "3", "4", "5", "6", "7"));
        // Seven statuses plus the two leading rows give 9; with no statuses, only those 2 remain.
        assertEquals(9, adapter.getItemCount());
        // These are the expected icons for codes 1 to 7; codes 4 and 7 both use the credited icon.
        int[] icons = {R.drawable.apply_status_finished, R.drawable.apply_status_todo, R.drawable.apply_status_reviewed,
                R.drawable.apply_status_credited, R.drawable.apply_status_repayed, R.drawable.apply_status_loaned,
                R.drawable.apply_status_credited};
        for (int i = 0; i < 7; i++) {
            // Status i sits at adapter position i + 2, so code 1 is at position 2 and code 7 at
            // position 8.
            View row = bound(adapter, i + 2);
            assertEquals("s" + (i + 1), ((TextView) row.findViewById(R.id.status_text)).getText().toString());
            assertEquals("code " + (i + 1), icons[i],
                    shadowOf(((ImageView) row.findViewById(R.id.status_icon)).getDrawable()).getCreatedFromResId());
            // The first status hides its upper line and the last hides its lower one, so the chain
            // of lines has no loose ends.
            assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.status_upline).getVisibility());
            assertEquals(i == 6 ? View.INVISIBLE : View.VISIBLE, row.findViewById(R.id.status_downline).getVisibility());
        }
        // a "2" that is not the last status asks for nothing: no material link, nor without statuses
        assertEquals(View.GONE, bound(adapter, 1).findViewById(R.id.message).getVisibility());
        adapter.setLoanInfo(info());
        assertEquals(2, adapter.getItemCount());
        assertEquals(View.GONE, bound(adapter, 1).findViewById(R.id.message).getVisibility());
    }
}

/*
 * Shows the loan details and repayment schedule for one application, whose id arrives as the
 * applyId extra. onCreate first builds the grid with an empty backing list, then requests the
 * application's progress. On success the response becomes a Repayment, which fills the summary
 * texts and rebuilds the grid list with one cell per schedule entry, in order. Tapping a cell
 * opens a full-screen popup with that same entry's details, so grid positions and repayment.data
 * indexes must stay aligned.
 */
package com.dranevex.yixuedai.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranevex.inject.ContentView;
import com.dranevex.inject.Extra;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.adapter.RepayGridViewAdapter;
import com.dranevex.yixuedai.http.ApplyHttper;
import com.dranevex.yixuedai.model.RepayGridViewItem;
import com.dranevex.yixuedai.model.Repayment;
import com.dranevex.yixuedai.model.RepaymentSchedule;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

@ContentView(layoutId = R.layout.activity_my_loan_info)
public class MyLoanInfoActivity extends BaseActivity {
    @ViewId(viewId = R.id.loanSchemeText)
    private TextView loanSchemeText;
    @ViewId(viewId = R.id.totalLoanText)
    private TextView totalLoanText;
    @ViewId(viewId = R.id.tuitionText)
    private TextView tuitionText;
    @ViewId(viewId = R.id.courseText)
    private TextView courseText;

    @ViewId(viewId = R.id.periodsText)
    private TextView periodsText;
    @ViewId(viewId = R.id.scheduleGrid)
    private GridView scheduleGrid;
    private List<RepayGridViewItem> gridItems;
    private RepayGridViewAdapter gridAdapter;

    /**
     * Null until the request succeeds. The network callback writes it, and the click handler and
     * both show methods check it before reading.
     */
    Repayment repayment;

    @Extra(key = "applyId")
    private String applyId;

    /**
     * A null or empty id means no request is made, and the page keeps its empty grid.
     */
    private void loadRepayment(String applyId) {
        if (applyId == null || applyId.equals("")) {
            return;
        }
        ApplyHttper.loadApplyProgress(applyId, new CommonResponseListener(this, null) {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void handleSuccess(JSONObject response) {
                super.handleSuccess(response);
                // The whole response is mapped to Repayment; showLoanInfo and showSchedule both
                // read this field rather than the JSON.
                repayment = new Gson().fromJson(response.toString(), Repayment.class);
                showLoanInfo();
                showSchedule();
            }
        });
    }


    /**
     * Must run before loadRepayment, because showSchedule clears and refills gridItems and then
     * notifies gridAdapter.
     */
    private void initScheduleGrid() {
        gridItems = new ArrayList<>();
        gridAdapter = new RepayGridViewAdapter(this, gridItems);
        // 设置Adapter
        scheduleGrid.setAdapter(gridAdapter);
        scheduleGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                LayoutInflater inflater = LayoutInflater.from(MyLoanInfoActivity.this);
                View contentView = inflater.inflate(R.layout.repay_popup_window_layout, null);
                // The last argument makes the popup focusable. It fills the screen and is closed
                // by its confirm button.
                final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, true);

                TextView periodText = contentView.findViewById(R.id.periodText);
                TextView repayDayText = contentView.findViewById(R.id.repayDayText);
                TextView amountText = contentView.findViewById(R.id.amountText);
                TextView principalText = contentView.findViewById(R.id.principalText);
                TextView interestText = contentView.findViewById(R.id.interestText);
                TextView feeText = contentView.findViewById(R.id.feeText);
                TextView overdueFineText = contentView.findViewById(R.id.overdueFineText);
                TextView liquidatedDamagesText = contentView.findViewById(R.id.liquidatedDamagesText);

                // position indexes repayment.data directly. This works because showSchedule adds
                // one grid item per entry in the same order, so the third cell, position 2, shows
                // data.get(2). If no data has loaded yet, the popup opens with the layout's own
                // texts.
                if (repayment != null && repayment.data != null && repayment.data.size() > 0) {
                    if (repayment.data.get(position) != null) {
                        RepaymentSchedule schedule = repayment.data.get(position);
                        // Each label is a formatted string resource filled with one schedule
                        // field.
                        periodText.setText(getResources().getString(R.string.period_text, schedule.currentPeriod));
                        repayDayText.setText(getResources().getString(R.string.repay_day_text, schedule
                                .returnDate));
                        amountText.setText(getResources().getString(R.string.amount_text, schedule.amount));
                        principalText.setText(getResources().getString(R.string.principal_text, schedule.corpus));
                        interestText.setText(getResources().getString(R.string.interest_text, schedule.interest));
                        feeText.setText(getResources().getString(R.string.fee_text, schedule.serviceCharge));
                        overdueFineText.setText(getResources().getString(R.string.overdue_fine_text, schedule
                                .forfeit));
                        liquidatedDamagesText.setText(getResources().getString(R.string
                                .liquidated_damages_text, schedule.penalty));
                    }
                }

                Button confirmBtn = contentView.findViewById(R.id.confirmButton);
                confirmBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        popupWindow.dismiss();
                    }
                });

                popupWindow.setAnimationStyle(R.style.AnimationFade);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                // Anchored to the root mainLayout at bottom centre with zero offset.
                popupWindow.showAtLocation((View) findViewById(R.id.mainLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
            }
        });
    }

    final void showLoanInfo() {
        if (repayment != null) {
            loanSchemeText.setText(repayment.loanScheme);
            // Amounts are shown as received, only prefixed with the yuan sign.
            totalLoanText.setText("￥" + repayment.totalLoan);
            tuitionText.setText("￥" + repayment.tuition);
            courseText.setText(repayment.course);
        }
    }

    /**
     * Clears and rebuilds the grid list, so a repeat load does not duplicate cells. With null or
     * empty data, the grid and periodsText stay as they were.
     */
    final void showSchedule() {
        if (repayment != null && repayment.data != null && repayment.data.size() > 0) {
            int total = repayment.data.size();
            gridItems.clear();
            for (int i = 0; i < total; i++) {
                RepaymentSchedule data = repayment.data.get(i);
                RepayGridViewItem item = new RepayGridViewItem();
                item.numOfPeriods = data.currentPeriod;
                // isRepayed is derived by comparing arrearage with the string "0": only exactly
                // "0" gives false, and any other value, null included, gives true.
                item.isRepayed = !"0".equals(data.arrearage);
                gridItems.add(item);
            }
            gridAdapter.notifyDataSetChanged();
            // Shows the number of entries; for example, 12 entries fill the format with 12.
            periodsText.setText(getResources().getString(R.string.periods_text, total));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(R.string.my_loan_info_title, true);

        initScheduleGrid();

        loadRepayment(applyId);

    }
}

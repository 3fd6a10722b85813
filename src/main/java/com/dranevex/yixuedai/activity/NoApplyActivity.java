/*
 * Screen for a user with no loan application yet. Its button asks the server for the user's apply
 * info and moves on only when an application exists with status "0". In that case the id is saved
 * application-wide before ApplyInfoActivity opens; every other outcome shows the same
 * ineligibility toast.
 */
package com.dranevex.yixuedai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.VolleyError;
import com.dranevex.inject.ContentView;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.http.ApplyHttper;
import com.dranevex.yixuedai.volley.CommonResponseListener;

import org.json.JSONObject;

/**
 * 未申请贷款
 */
@ContentView(layoutId = R.layout.activity_no_apply)
public class NoApplyActivity extends BaseActivity {

    final void applyLoan() {
        ApplyHttper.loadApplyInfo(new CommonResponseListener(this, null) {
            @Override
            public void onError(VolleyError error) {
                super.onError(error);
            }

            @Override
            public void handleSuccess(JSONObject response) {
                // optInt gives 0 for a missing field, so a response without hasData is treated the
                // same as one with no data.
                int hasData = response.optInt("hasData");
                if (hasData == 0) {
                    showToast("您未达到借款要求，请查看您的借款信息");
                    return;
                }
                String applyId = response.optString("applyId");
                String applyStatus = response.optString("applyStatus");
                // A missing applyStatus reads as an empty string and ends in the toast.
                if (applyStatus.equals("0")) {
                    //保存applyId
                    YiXueDaiApplication.saveApplyId(applyId);
                    openActivity(ApplyInfoActivity.class);
                } else {
                    showToast("您未达到借款要求，请查看您的借款信息");
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(R.string.no_apply_title, true);
        Button applyButton = findViewById(R.id.applyButton);
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyLoan();
            }
        });
    }
}

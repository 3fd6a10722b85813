/*
 * Shows the account tab: a login button for guests, or the signed-in user's decrypted phone number
 * with the return period and repayment date of the current loan. The current loan comes from the
 * cached loan list, preferring the first one with status 8, 9 or 10, and that loan's repayment
 * data is then fetched from the server. Tapping the loan row routes by login state and by the
 * loan's status. A MAINACTIVITY event delivered on the main thread reloads the shown data.
 */
package com.dranevex.yixuedai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import com.android.volley.VolleyError;
import com.talmetec.agent.PageTracker;
import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.encrypt.Des3;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.ApplyHttper;
import com.dranevex.yixuedai.model.LoanItem;
import com.dranevex.yixuedai.model.Repayment;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.List;

@ContentView(layoutId = R.layout.fragment_account)
public class AccountFragment extends BaseFragment implements
		View.OnClickListener {

	@ViewId(viewId = R.id.action_button)
	private Button actionButton;

	@ViewId(viewId = R.id.loan_layout)
	private RelativeLayout loanLayout;

	@ViewId(viewId = R.id.return_period_text)
	TextView returnPeriodText;

	@ViewId(viewId = R.id.repayment_date_text)
	TextView repaymentDateText;

	/**
	 * The loan that the row opens; null when the user has no loans, which sends taps to
	 * NoApplyActivity.
	 */
	private LoanItem currentLoan;

	private BaseActivity activity;

	/**
	 * Resets the period to "0" and the date to blank before choosing a loan. Example: statuses
	 * ["3","9","8"] pick index 1 and fetch its repayment, while ["3","5"] fall back to index 0 and
	 * fetch nothing.
	 */
	private void refreshLoanInfo() {
		try {
			actionButton.setText(Des3.decrypt(YiXueDaiApplication.getCurrentUser().phonenuber));
		} catch (Exception e) {
			e.printStackTrace();
		}
		returnPeriodText.setText("0");
		repaymentDateText.setText("");
		currentLoan = null;
		List<LoanItem> loanList = YiXueDaiApplication.getLoanList();
		if (loanList != null && loanList.size() > 0) {
			for (int i = 0; i < loanList.size(); i++) {
				LoanItem loanItem = loanList.get(i);
				if (loanItem.applyStatus.equals("8")
						|| loanItem.applyStatus.equals("9")
						|| loanItem.applyStatus.equals("10")) {
					currentLoan = loanItem;
					break;
				}
			}
			if (currentLoan != null) {
				loadRepayment(currentLoan.applyId);
			} else {
				currentLoan = loanList.get(0);
			}
		}
	}

	/**
	 * Only non-null fields of the parsed Repayment overwrite the text, so a missing field keeps
	 * the values reset in refreshLoanInfo.
	 */
	private void loadRepayment(String applyId) {
		ApplyHttper.loadApplyProgress(applyId, new CommonResponseListener(
				activity, null) {
			@Override
			public void onError(VolleyError error) {
				super.onError(error);
			}

			@Override
			public void handleSuccess(JSONObject response) {
				super.handleSuccess(response);
				Repayment repayment = new Gson().fromJson(
						response.toString(), Repayment.class);
				if (repayment.returnPeriod != null) {
					returnPeriodText.setText(repayment.returnPeriod);
				}
				if (repayment.repaymentDate != null) {
					repaymentDateText.setText(repayment.repaymentDate);
				}
			}
		});
	}

	@Override
	public void initViews() {
		activity = (BaseActivity) getActivity();
		loanLayout.setOnClickListener(this);
		// The action button gets a click listener only for guests; a logged-in user sees the phone
		// number on it instead.
		if (!YiXueDaiApplication.isLoggedIn()) {
			actionButton.setText("登录");
			actionButton.setOnClickListener(this);
		} else {
			refreshLoanInfo();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy(), so events arrive only between the two calls.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PageTracker.beginPage("AccountFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		PageTracker.endPage("AccountFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {
		final BaseActivity parentActivity = (BaseActivity) getActivity();
		switch (v.getId()) {
		case R.id.action_button:
			// Acts only while logged out, which is the only state in which initViews attaches this
			// listener.
			if (!YiXueDaiApplication.isLoggedIn()) {
				openActivity(LoginWithVerifycodeActivity.class);
			}
			break;
		case R.id.loan_layout:
			if (YiXueDaiApplication.isLoggedIn()) {
				if (currentLoan == null) {
					openActivity(NoApplyActivity.class);
				} else {
					// Statuses 8, 9 and 10 open MyLoanInfoActivity. Any other status, including
					// the fallback first loan, opens ApplyDetailActivity. Both receive the applyId
					// extra.
					if (currentLoan.applyStatus.equals("8")
							|| currentLoan.applyStatus.equals("9")
							|| currentLoan.applyStatus.equals("10")) {
						Intent intent = new Intent(parentActivity,
								MyLoanInfoActivity.class);
						intent.putExtra("applyId", currentLoan.applyId);
						startActivity(intent);
					} else {
						Intent intent = new Intent(parentActivity,
								ApplyDetailActivity.class);
						intent.putExtra("applyId", currentLoan.applyId);
						startActivity(intent);
					}
				}
			} else {
				openActivity(LoginWithVerifycodeActivity.class);
			}
			break;
		}
	}

	/**
	 * Delivered by EventBus on the main thread; only MAINACTIVITY reloads the loan info, and other
	 * types are ignored.
	 */
	public void onEventMainThread(MyEvent<String> event) {
		switch (event.type) {
		case MAINACTIVITY:
			refreshLoanInfo();
			break;
		}
	}

}

/*
 * Tracks the five parts of a loan application (train loan, personal, xueji, contacts and upload)
 * and lets the user open each part's screen or submit the whole application. Server flags are
 * fetched and stored in SharedData as 1 minus each flag. refreshStatus reads those stored strings
 * to set each row's text, which rows are enabled, a step icon and whether submit is enabled. It
 * runs first on cached values at create, then after the fetch, after a submit rejected with code
 * 2, and whenever a part screen posts its event.
 */
package com.dranevex.yixuedai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranevex.inject.ContentView;
import com.dranevex.inject.Extra;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.dialog.ProgressDialog;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.ApplyHttper;
import com.dranevex.yixuedai.util.SharedData;
import com.dranevex.yixuedai.volley.CommonResponseListener;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

@ContentView(layoutId = R.layout.activity_apply_info)
public class ApplyInfoActivity extends BaseActivity implements
		View.OnClickListener {

	@ViewId(viewId = R.id.status_icon)
	private ImageView statusIcon;

	@ViewId(viewId = R.id.remark_text)
	private TextView remarkText;

	@ViewId(viewId = R.id.train_loan_text)
	private TextView trainLoanText;

	@ViewId(viewId = R.id.personal_text)
	private TextView personalText;

	@ViewId(viewId = R.id.xueji_text)
	private TextView xuejiText;

	@ViewId(viewId = R.id.contacts_text)
	private TextView contactsText;

	@ViewId(viewId = R.id.upload_text)
	private TextView uploadText;

	@ViewId(viewId = R.id.train_loan_item)
	private View trainLoanItem;

	@ViewId(viewId = R.id.personal_item)
	private View personalItem;

	@ViewId(viewId = R.id.xueji_item)
	private View xuejiItem;

	@ViewId(viewId = R.id.contacts_item)
	private View contactsItem;

	@ViewId(viewId = R.id.upload_item)
	private View uploadItem;

	@ViewId(viewId = R.id.submit_button)
	private Button submitButton;

	/**
	 * Number of parts whose stored value is "0", from 0 to 5; it indexes stepIconIds.
	 */
	private int completedCount = 0;
	
	/**
	 * Six icons, one for each possible completedCount from 0 to 5.
	 */
	private int[] stepIconIds = {R.drawable.icon_1, R.drawable.icon_2,
			R.drawable.icon_3, R.drawable.icon_4, R.drawable.icon_5,
			R.drawable.icon_6};

	/**
	 * Remark passed in by ApplyDetailActivity; shown with a "*" prefix when it is not empty.
	 */
	@Extra(key = "demo")
	private String remark;
	
	/**
	 * Becomes false when the server reports modifUniversityinfo as 1. It gates the xueji row and
	 * is passed to PersonalInfoActivity.
	 */
	boolean canChangeXueji=true;

	private void initListeners() {
		trainLoanItem.setOnClickListener(this);
		personalItem.setOnClickListener(this);
		xuejiItem.setOnClickListener(this);
		contactsItem.setOnClickListener(this);
		uploadItem.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	private void loadInfoStatus() {
		ApplyHttper.loadApplyList(new CommonResponseListener(ApplyInfoActivity.this, null) {
			
			@Override
            public void onError(VolleyError error) {
                super.onError(error);
            }
			
			@Override
			public void handleSuccess(JSONObject response) {
				super.handleSuccess(response);
				// Each stored value is 1 minus its flag. A flag of 1 stores "0", which
				// refreshStatus counts. A missing flag reads as 0 through optInt and stores "1".
				int trainLoanIncomplete = 1 - response.optInt("flagTrainInfo");
				int personalIncomplete = 1 - response.optInt("flagPersonal");
				int xuejiIncomplete = 1 - response.optInt("flagUniversityinfo");
				int contactsIncomplete = 1 - response.optInt("flagContactperson");
				int uploadIncomplete = 1 - response.optInt("flagImageData");
				if (response.optInt("modifUniversityinfo")==1) {
					canChangeXueji = false;
				} else {
					canChangeXueji = true;
				}
				// Stored values persist, so the next time this screen opens, refreshStatus can
				// show them before this request returns.
				SharedData.putString(
								"trainLoanInfo_complete",
								""
										+ trainLoanIncomplete);
				SharedData.putString(
								"personalInfo_complete",
								""
										+ personalIncomplete);
				SharedData.putString(
								"xueji_complete",
								"" + xuejiIncomplete);
				SharedData.putString(
								"contactsInfo_complete",
								""
										+ contactsIncomplete);
				SharedData.putString(
								"uploadInfo_complete",
								""
										+ uploadIncomplete);
				refreshStatus();
			}
		});
	}
	
	private void submitApply() {
		// The dialog is handed to the listener. Codes other than 0 and 2 get nothing beyond the
		// base handleSuccess.
		ProgressDialog progressDialog = new ProgressDialog(ApplyInfoActivity.this);
		progressDialog.show();
		ApplyHttper.loadApplyStatus(new CommonResponseListener(ApplyInfoActivity.this, progressDialog){
			@Override
			public void onError(VolleyError error) {
				super.onError(error);
			}

			@Override
			public void handleSuccess(JSONObject response) {
				super.handleSuccess(response);
				int codeInfo = response.optInt("codeInfo");
				// Code 0 posts an ApplyInfoActivity event, which makes ApplyDetailActivity reload,
				// and then closes this screen.
				if (codeInfo == 0) {
					showToastRes(R.string.apply_submit_success);
					EventBus.getDefault().post(new MyEvent<String>(MyEvent.EventType.ApplyInfoActivity, "shuaxin"));
					finish();
				} else if (codeInfo == 2) {
					showToast(response.optString("msgInfo"));
					SharedData.putString(
							"xueji_complete",
							"" + 1);
					refreshStatus();
				}
			}
		});
	}

	/**
	 * The four later parts are read and enabled only when the train loan value is "0"; otherwise
	 * they are disabled and the count stays 0. Example: train "0", personal "0", xueji "1",
	 * contacts "0", upload "0" gives 4, which shows icon_5 with submit disabled. Five "0" values
	 * give 5, icon_6 and an enabled submit.
	 */
	final void refreshStatus() {
		completedCount = 0;
		if ("0".equals(
				SharedData.getString(
						"trainLoanInfo_complete"))) {
			completedCount++;
			trainLoanText.setText(R.string.to_fill);
			if ("0".equals(
					SharedData.getString(
							"personalInfo_complete"))) {
				completedCount++;
				personalText.setText(R.string.to_fill);
			} else {
				personalText.setText(R.string.is_filled);
			}
			if ("0".equals(
					SharedData.getString(
							"xueji_complete"))) {
				completedCount++;
				xuejiText.setText(R.string.to_fill);
			} else {
				xuejiText.setText(R.string.is_filled);
			}
			if ("0".equals(
					SharedData.getString(
							"contactsInfo_complete"))) {
				completedCount++;
				contactsText.setText(R.string.to_fill);
			} else {
				contactsText.setText(R.string.is_filled);
			}
			if ("0".equals(
					SharedData.getString(
							"uploadInfo_complete"))) {
				completedCount++;
				uploadText.setText(R.string.to_fill);
			} else {
				uploadText.setText(R.string.is_filled);
			}
			personalItem.setEnabled(true);
			// The xueji row follows canChangeXueji rather than always being enabled.
			xuejiItem.setEnabled(canChangeXueji);
			contactsItem.setEnabled(true);
			uploadItem.setEnabled(true);
		} else {
			trainLoanText.setText(R.string.is_filled);
			personalItem.setEnabled(false);
			xuejiItem.setEnabled(false);
			contactsItem.setEnabled(false);
			uploadItem.setEnabled(false);
		}
		statusIcon.setImageResource(stepIconIds[completedCount]);
		if (completedCount == 5) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.train_loan_item:
			openActivity(TrainLoanActivity.class);
			break;
		case R.id.personal_item:
			Intent intent = new Intent(ApplyInfoActivity.this,
					PersonalInfoActivity.class);
			// Passes canChangeXueji so PersonalInfoActivity gets the same restriction.
			intent.putExtra("canChangeXueji", canChangeXueji);
			startActivity(intent);
			break;
		case R.id.xueji_item:
			openActivity(XuejiInfoActivity.class);
			break;
		case R.id.contacts_item:
			openActivity(ContactsInfoActivity.class);
			break;
		case R.id.upload_item:
			openActivity(UploadInfoActivity.class);
			break;
		case R.id.submit_button:
			submitApply();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setTitleBar(R.string.info_app_file, true);
		if (remark != null && !remark.equals("")) {
			remarkText.setText("*" + remark);
		}
		initListeners();
		// Runs on cached SharedData values first. loadInfoStatus updates them once the server
		// replies, and canChangeXueji is true until then.
		refreshStatus();
		loadInfoStatus();
	}
	
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Each part screen's event re-runs refreshStatus, which only re-reads SharedData and sends no
	 * request.
	 */
	public void onEventMainThread(MyEvent<String> event) {
		switch (event.type) {
		case TrainLoanActivity:
			refreshStatus();
			break;
		case PersonalInfoActivity:
			refreshStatus();
			break;
		case XuejiInfoActivity:
			refreshStatus();
			break;
		case ContactsInfoActivity:
			refreshStatus();
			break;
		case UploadInfoActivity:
			refreshStatus();
			break;
		}
	}

}

/*
 * Runs the registration screen, where the user enters an ID number, real name, phone number and
 * SMS code and submits them to the server. onCreate wires the input formatters and the click
 * listeners, builds the countdown timer and hooks a layout listener that keeps the login button
 * near the bottom of the screen. Requesting a code starts the timer and greys the code button
 * until the timer ends or the request fails, and a successful registration opens the login screen.
 */
package com.dranevex.yixuedai.activity;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.dialog.ProgressDialog;
import com.dranevex.yixuedai.http.RegisterHttper;
import com.dranevex.yixuedai.http.VerifyCodeHttper;
import com.dranevex.yixuedai.util.DialogUtil;
import com.dranevex.yixuedai.util.Log;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.dranevex.yixuedai.volley.ResponseListener;
import com.dranevex.yixuedai.widget.IdentityTextWatcher;
import com.dranevex.yixuedai.widget.PhoneTextWatcher;

import org.json.JSONObject;

@ContentView(layoutId = R.layout.activity_register)
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	@ViewId(viewId = R.id.phone_input)
	private EditText phoneInput;

	@ViewId(viewId = R.id.identity_input)
	private EditText identityInput;

	@ViewId(viewId = R.id.true_name_input)
	private EditText nameInput;

	@ViewId(viewId = R.id.code_input)
	private EditText codeInput;

	@ViewId(viewId = R.id.get_code_button)
	Button getCodeButton;

	@ViewId(viewId = R.id.register_button)
	private Button registerButton;

	@ViewId(viewId = R.id.login_button)
	private Button loginButton;

	@ViewId(viewId = R.id.agreement)
	private TextView agreementText;

	CountDownTimer countDownTimer;

	// Pushes the login button down to the bottom of the screen when there is room below the form.
	final void placeLoginButton() {
		int totalheight = getResources().getDisplayMetrics().heightPixels;
		View layout = (View) loginButton.getParent();
		Rect frame = new Rect();
		Point offset = new Point();
		layout.getGlobalVisibleRect(frame, offset);
		// If more than 200 px of screen lies below the form's visible bottom edge, nothing is
		// moved.
		if (totalheight - frame.bottom > 200) {
			return;
		}
		Rect frame1 = new Rect();
		Point offset1 = new Point();
		agreementText.getGlobalVisibleRect(frame1, offset1);

		Rect frame2 = new Rect();
		Point offset2 = new Point();
		loginButton.getGlobalVisibleRect(frame2, offset2);

		// The margin fills the gap between the agreement text and the footer. For example, a 1920
		// px screen, a 150 px footer, a 120 px button and the agreement ending at 1200 give 1920 -
		// 150 - 120 - 1200 = 450.
		int margintop = totalheight
				- getResources().getDimensionPixelOffset(R.dimen.footer_height)
				- frame2.height() - frame1.bottom;
		if (margintop > 0) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginButton
					.getLayoutParams();
			// Setting layout params asks for another layout, which runs this method again through
			// the global layout listener, so params are set only when the margin changes.
			if (params.topMargin != margintop) {
				params.topMargin = margintop;
				loginButton.setLayoutParams(params);
			}
		}
	}

	/**
	 * Builds a 60 s timer ticking each second; onCreate must call this before sendVerifyCode or
	 * onDestroy use the field.
	 */
	private void createCountDownTimer() {
		countDownTimer = new CountDownTimer(60 * 1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division shows whole seconds, so 59400 ms remaining reads as 59s.
				getCodeButton.setText("重发(" + millisUntilFinished / 1000 + "s)");
			}

			@Override
			public void onFinish() {
				// Undoes the disabled look that sendVerifyCode applies and sets the button back to
				// its normal label.
				getCodeButton.setEnabled(true);
				getCodeButton.setClickable(true);
				getCodeButton.setText(R.string.get_code);
				getCodeButton.setBackgroundResource(R.drawable.btn_orange);
				getCodeButton.setTextColor(getResources().getColor(R.color.white));
			}
		};
	}

	private void submitRegister() {
		// Spaces are stripped from the ID and phone fields only; the name and code are sent as
		// typed.
		String idcardstr = identityInput.getText().toString().replaceAll(" ", "");
		String namestr = nameInput.getText().toString();
		String phonestr = phoneInput.getText().toString().replaceAll(" ", "");
		String codestr = codeInput.getText().toString();

		// Fields are checked in a fixed order, and only the first empty one gets a message before
		// returning.
		if (TextUtils.isEmpty(idcardstr)) {
			showToast("请输入身份证");
			return;
		}

		if (TextUtils.isEmpty(namestr)) {
			showToast("请输入姓名");
			return;
		}

		if (TextUtils.isEmpty(phonestr)) {
			showToast("请输入手机号");
			return;
		}

		if (TextUtils.isEmpty(codestr)) {
			showToast("请输入验证码");
			return;
		}

		// The dialog is handed to CommonResponseListener; on success the user sees a message and
		// the login screen opens.
		ProgressDialog progressDialog = DialogUtil.showProgressDialog(this);

		RegisterHttper.registerUser(idcardstr, namestr, phonestr, codestr,
				new CommonResponseListener(this, progressDialog) {

					@Override
					public void handleSuccess(JSONObject res) {
						showToast("注册成功");
						openActivity(LoginActivity.class);
					}
				});

	}

	private void sendVerifyCode() {
		String phoneNumber = phoneInput.getText().toString().replaceAll(" ", "");
		if (TextUtils.isEmpty(phoneNumber)) {
			showToast("请输入手机号");
			phoneInput.requestFocus();
			return;
		}
		// The timer starts and the button stops taking clicks before the request is sent, so
		// repeated taps can't send duplicate requests.
		countDownTimer.start();
		getCodeButton.setClickable(false);
		getCodeButton.setBackgroundResource(R.drawable.bg_btn_orange_grey);
		getCodeButton.setTextColor(getResources().getColor(R.color.white_grey));

		VerifyCodeHttper.verifyCode(phoneNumber, "register",
				new ResponseListener<JSONObject>() {

					@Override
					public void onError(VolleyError error) {
						handleError(error);
						countDownTimer.cancel();
						// cancel() does not run onFinish, so it is called directly to restore the
						// button at once after a failed request.
						countDownTimer.onFinish();
					}

					@Override
					public void onResponse(JSONObject response) {
						Log.debug(response.toString());
						showToast("验证码已经发送");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code_button:
			sendVerifyCode();
			break;
		case R.id.login_button:
			openActivity(LoginActivity.class);
			break;
		case R.id.register_button:
			submitRegister();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(R.string.register);

		phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput));
		identityInput.addTextChangedListener(new IdentityTextWatcher(identityInput));
		registerButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		createCountDownTimer();

		// Fires after each layout pass, including those caused by placeLoginButton itself.
		loginButton.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						placeLoginButton();
					}
				});

		agreementText.setOnClickListener(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so pressing back leaves this screen open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// A running countdown would go on ticking on this closed screen's button.
		countDownTimer.cancel();
		super.onDestroy();
	}

}

/*
 * Lets a user sign in with a phone number and a one-time verification code sent to it, then closes
 * the screen. Text watchers on the two fields enable the send-code button only when the phone
 * field holds 13 characters, and enable the login button only when the code field is also
 * non-empty. Requesting a code stores the number in sentPhone and starts a 60-second countdown
 * that keeps sending disabled for that number. Typing a different number, or a failed request,
 * resets the countdown through onFinish. On login success the returned user is saved and a LOGIN
 * event is posted before finishing.
 */
package com.dranevex.yixuedai.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.dialog.ProgressDialog;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.LoginHttper;
import com.dranevex.yixuedai.model.User;
import com.dranevex.yixuedai.util.DialogUtil;
import com.dranevex.yixuedai.util.RuleUtil;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.dranevex.yixuedai.volley.ResponseListener;
import com.dranevex.yixuedai.widget.PhoneTextWatcher;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 通过手机号和验证码登录
 */
@ContentView(layoutId = R.layout.activity_login_with_verifycode)
public class LoginWithVerifycodeActivity extends BaseActivity implements View.OnClickListener {
    @ViewId(viewId = R.id.backButton)
    private ImageButton backButton;

    @ViewId(viewId = R.id.phoneEdit)
    EditText phoneEdit;
    @ViewId(viewId = R.id.phoneClearIcon)
    ImageView phoneClearIcon;
    @ViewId(viewId = R.id.codeEdit)
    EditText codeEdit;
    @ViewId(viewId = R.id.codeClearIcon)
    ImageView codeClearIcon;
    @ViewId(viewId = R.id.getCodeButton)
    Button getCodeButton;
    @ViewId(viewId = R.id.loginButton)
    Button loginButton;
    @ViewId(viewId = R.id.agreeCheckBox)
    private CheckBox agreeCheckBox;
    @ViewId(viewId = R.id.attorneyLetterLink)
    private TextView attorneyLetterLink;

    /**
     * Holds the number the running countdown belongs to. While it matches the typed number, the
     * send button stays disabled. onFinish sets it back to null.
     */
    String sentPhone;//已发送验证码是此号码

    /**
     * Created once in onCreate. requestVerifyCode, the phone watcher and onDestroy all use it and
     * assume it is non-null.
     */
    CountDownTimer countDownTimer;

    private void createCountDownTimer() {
        // Runs for 60 000 ms in total and ticks every 1 000 ms.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the remaining time: with 45 300 ms left the button
                // reads 重发(45s).
                getCodeButton.setText("重发(" + millisUntilFinished / 1000 + "s)");
            }

            @Override
            public void onFinish() {
                // The countdown is over: the same number may be sent a code again.
                sentPhone = null;
                getCodeButton.setEnabled(true);
                getCodeButton.setText(R.string.send_code_text);
            }
        };
    }

    /**
     * 登录
     * 成功后，返回到上一个activity
     */
    private void login() {
        // Spaces are stripped, so the number is validated without the formatting shown in the
        // field.
        String phone = phoneEdit.getText().toString().replaceAll(" ", "");
        if (!RuleUtil.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号码");
            phoneEdit.requestFocus();
            return;
        }
        String code = codeEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入密码");
            codeEdit.requestFocus();
            return;
        }
        // Validation stops at the first failing check, so each tap shows at most one toast.
        if (!agreeCheckBox.isChecked()) {
            showToast("请同意示例机构授权书");
            return;
        }

        final ProgressDialog progressDialog = DialogUtil.createProgressDialog(this);
        LoginHttper.login(phone, code, "0", new
                CommonResponseListener(this, progressDialog) {
                    @Override
                    public void onError(VolleyError error) {
                        // super runs first, so the common listener's error handling, which was
                        // given the progress dialog, happens before handleError.
                        super.onError(error);
                        handleError(error);
                    }

                    @Override
                    public void handleSuccess(JSONObject response) {
                        // Gson maps the whole response body onto User. The user is stored before
                        // the event is posted and before the screen finishes.
                        YiXueDaiApplication.saveUser(new Gson().fromJson(response.toString(),
                                User.class));
                        EventBus.getDefault().post(new MyEvent<String>(MyEvent.EventType.LOGIN, "shuaxin"));
                        finish();
                    }
                });
    }

    /**
     * After validating the number, this puts the button into countdown mode before the request
     * returns, so repeated taps cannot send again. Only a failure undoes this.
     */
    private void requestVerifyCode() {
        String phone = phoneEdit.getText().toString().replaceAll(" ", "");
        if (!RuleUtil.isPhoneNumber(phone)) {
            showToast("请输入正确的手机号");
            phoneEdit.requestFocus();
            return;
        } else {
            sentPhone = phone;
            countDownTimer.start();
            getCodeButton.setEnabled(false);
            showToast("验证码已经发送");
        }

        // The success response is ignored; the countdown that has already started is the only
        // feedback.
        LoginHttper.sendVerifyCode(phone, new ResponseListener<JSONObject>() {
            @Override
            public void onError(VolleyError error) {
                handleError(error);
                countDownTimer.cancel();
                // CountDownTimer.cancel does not call onFinish, so it is called by hand to restore
                // the button and clear sentPhone at once.
                countDownTimer.onFinish();
            }

            @Override
            public void onResponse(JSONObject response) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.getCodeButton:
                requestVerifyCode();
                break;
            case R.id.loginButton:
                login();
                break;
            case R.id.attorneyLetterLink:
                openActivity(AttorneyLetterActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backButton.setOnClickListener(this);
        // Underlines the link by replacing the text paint's flags, keeping anti-aliasing on.
        attorneyLetterLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        attorneyLetterLink.setOnClickListener(this);
        // PhoneTextWatcher is registered first. The watcher below measures the raw field text,
        // spaces included, and strips the spaces only when it compares numbers.
        phoneEdit.addTextChangedListener(new PhoneTextWatcher(phoneEdit));
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    phoneClearIcon.setImageResource(R.drawable.unentered_clear_btn);
                } else {
                    phoneClearIcon.setImageResource(R.drawable.entered_clear_btn);
                }
                // 13 is the only length treated as a complete number; any other length disables
                // both buttons.
                if (editable.length() == 13) {
                    String phone = editable.toString().replaceAll(" ", "");
                    // This is the same number as the running countdown, so sending stays off and
                    // the code field alone decides the login button.
                    if (phone == null || phone.equals(sentPhone)) {
                        getCodeButton.setEnabled(false);
                        if (codeEdit.getText().length() == 0) {
                            loginButton.setEnabled(false);
                        } else {
                            loginButton.setEnabled(true);
                        }
                    } else {
                        getCodeButton.setEnabled(true);
                        getCodeButton.setText(R.string.send_code_text);
                        // For a different complete number, the countdown is cancelled and onFinish
                        // is called by hand. This clears sentPhone, so the new number can be sent
                        // a code straight away.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                } else {
                    getCodeButton.setEnabled(false);
                    loginButton.setEnabled(false);
                }
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() == 0) {
                    codeClearIcon.setImageResource(R.drawable.unentered_code_clear_btn);
                } else {
                    codeClearIcon.setImageResource(R.drawable.entered_code_clear_btn);
                }

                // Login needs both a non-empty code and a 13-character phone field. This mirrors
                // the check in the phone watcher, so an edit to either field keeps the button
                // correct.
                if (editable.length() == 0) {
                    loginButton.setEnabled(false);
                } else {
                    if (phoneEdit.length() == 13) {
                        loginButton.setEnabled(true);
                    } else {
                        loginButton.setEnabled(false);
                    }
                }
            }
        });
        getCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // Created last in onCreate; the watchers and click handlers that use it only run on later
        // input.
        createCountDownTimer();
    }

    @Override
    protected void onDestroy() {
        // A running countdown would go on ticking on this closed screen's button.
        countDownTimer.cancel();
        super.onDestroy();
    }
}

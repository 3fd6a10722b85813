/*
 * Shows a login screen with a phone field watched by PhoneTextWatcher; the login button opens
 * MainActivity, and the back key is consumed. LoginResponseListener, a static nested listener,
 * parses the response's "data" object into a User, saves it application-wide, and opens
 * MainActivity through its activity field.
 */
package com.dranevex.yixuedai.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.model.User;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.dranevex.yixuedai.widget.PhoneTextWatcher;
import com.google.gson.Gson;

import org.json.JSONObject;

@ContentView(layoutId = R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(viewId = R.id.input_phone)
    private EditText phoneInput;

    @ViewId(viewId = R.id.button_login)
    private Button loginButton;

    @ViewId(viewId = R.id.text_link)
    private TextView textLink;

    @ViewId(viewId = R.id.button_secondary)
    private Button secondaryButton;

    @Override
    public void onClick(View v) {
        // Only button_login has a case, although three views share this listener.
        switch (v.getId()) {
            case R.id.button_login:
                openActivity(MainActivity.class);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleBar(R.string.title_login, false);

        phoneInput.addTextChangedListener(new PhoneTextWatcher(phoneInput));

        loginButton.setOnClickListener(this);
        textLink.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it never reaches the default handling that
        // would close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Being static, it holds no implicit reference to a LoginActivity; its activity field must be
     * set before a success response arrives, because handleSuccess calls openActivity on it.
     */
    static class LoginResponseListener extends CommonResponseListener {
        LoginActivity activity;

        @Override
        public void handleSuccess(JSONObject jobj) {
            // handleSuccess expects the user object under the "data" key of the response.
            JSONObject string = jobj.optJSONObject("data");

            YiXueDaiApplication.saveUser(new Gson().fromJson(string.toString(), User.class));

            activity.openActivity(MainActivity.class);
        }

        protected LoginResponseListener() {
            // Both constructor arguments are null, so this listener is given neither an activity
            // nor a dialog through its superclass.
            super(null, null);
        }
    }
}

/*
 * Response callback that closes an optional progress dialog and turns the server's JSON status
 * field into app actions. It shows server messages, routes success to handleSuccess, and sends the
 * user to login. Subclasses override handleSuccess. RequestManager.sendRequest calls
 * handleResponse directly on success and onError on failure.
 */
package com.dranevex.yixuedai.volley;

import android.app.Dialog;

import com.android.volley.VolleyError;
import com.dranevex.yixuedai.activity.BaseActivity;
import com.dranevex.yixuedai.activity.LoginWithVerifycodeActivity;

import org.json.JSONObject;

public class CommonResponseListener implements ResponseListener {

    private BaseActivity activity;

    private Dialog dialog;

    public CommonResponseListener(BaseActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onError(VolleyError error) {
        dismissDialog();
        if (activity != null) {
            activity.handleError(error);
        }
    }

    @Override
    public void onResponse(Object response) {
        // Raw interface type: the response arrives as Object and is cast to JSONObject.
        handleResponse((JSONObject) response);
    }


    public void handleResponse(JSONObject response) {
        dismissDialog();
        // optString gives an empty string when the key is missing, so a reply without codeInfo
        // takes the non-zero branch.
        String codeInfo = response.optString("codeInfo");
        if ("0".equalsIgnoreCase(codeInfo)) {
            handleSuccess(response);
        } else {
            // 非0: 有msgInfo时提示; 2仍按成功处理, 3跳转登录
            if (!response.isNull("msgInfo")) {
                activity.showServerMessage(response);
            }

            if ("2".equals(codeInfo)) {
                handleSuccess(response);
            } else if ("3".equals(codeInfo)) {
                activity.openActivity(LoginWithVerifycodeActivity.class);
            }

        }
    }

    /**
     * Empty by default; subclasses put their success handling here. It runs for code 0 and also
     * for code 2.
     */
    public void handleSuccess(JSONObject response) {

    }
}

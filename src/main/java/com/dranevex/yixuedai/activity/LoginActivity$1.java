package com.dranevex.yixuedai.activity;

import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.model.User;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.google.gson.Gson;

import org.json.JSONObject;

class LoginActivity$1 extends CommonResponseListener {
    LoginActivity activity;

    @Override
    public void handleSuccess(JSONObject jobj) {
        // Requires a "data" object in the response. Its JSON is mapped onto User and stored before
        // MainActivity opens.
        JSONObject string = jobj.optJSONObject("data");

        YiXueDaiApplication.saveUser(new Gson().fromJson(string.toString(), User.class));

        activity.openActivity(MainActivity.class);
    }

    protected LoginActivity$1() {
        // Built with no context and no dialog, unlike the listeners in HomeFragment.
        super(null, null);
    }
}

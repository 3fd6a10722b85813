/*
 * Submits and loads an application's personal section through RequestManager.sendRequest.
 * submitPersonalInfo forwards a caller-built body unchanged, and loadPersonalInfo builds one from
 * the current user, the stored apply id and the device id.
 */
package com.dranevex.yixuedai.http;

import com.android.volley.Request;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.dranevex.yixuedai.volley.RequestManager;

import org.json.JSONObject;

public class PersonalInfoHttper {
	
	public static void submitPersonalInfo(String body,CommonResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_submitApplyPersonal);
		
		RequestManager.sendRequest(Request.Method.POST, url, body, responseListener);
	}
	
	public static void loadPersonalInfo(CommonResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_queryApplyPersonal);
		
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("studentUUId", YiXueDaiApplication.getCurrentUser().studentUUId);
            jsonObject.put("applyId", YiXueDaiApplication.getApplyId());
            jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
        } catch (Exception e) {
            // Every exception is swallowed. studentUUId is put first, so with no current user the
            // request goes out with body {}.
            e.getMessage();
        }
		RequestManager.sendRequest(Request.Method.POST, url, jsonObject.toString(), responseListener);
	}

}

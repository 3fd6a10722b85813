/*
 * Submits and loads the student part of an application through RequestManager.sendRequest.
 * submitStudentInfo posts a Gson serialization of ApplyStudentInfo, and loadStudentInfo posts the
 * current user, device and stored apply ids to the university query URL.
 */
package com.dranevex.yixuedai.http;

import com.android.volley.Request;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.model.ApplyStudentInfo;
import com.dranevex.yixuedai.model.User;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.dranevex.yixuedai.volley.RequestManager;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class XuejiHttper {
	
	public static void submitStudentInfo(ApplyStudentInfo applyStudentInfo,
						CommonResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_submitApplyStudent);
		
		Gson gson = new Gson();
		// No ids are added, so the body carries only what applyStudentInfo holds.
		String body = gson.toJson(applyStudentInfo,ApplyStudentInfo.class);
		
		RequestManager.sendRequest(Request.Method.POST, url, body, responseListener);
	}
	
	public static void loadStudentInfo(CommonResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_queryApplyUniversity);
		
		// getCurrentUser() must not return null, because only JSONException is caught below.
		User user = YiXueDaiApplication.getCurrentUser();
		
		JSONObject jsonObject = new JSONObject();
		try {
			// String.valueOf turns the id into JSON text whatever its declared type.
			jsonObject.put("studentUUId", String.valueOf(user.studentUUId));
			jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
			jsonObject.put("applyId", YiXueDaiApplication.getApplyId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.sendRequest(Request.Method.POST, url, jsonObject.toString(), responseListener);
	}

}

/*
 * Posts the loan part of an application through RequestManager.sendRequest. submitLoanInfo and
 * updateLoanInfo forward a caller-built JSON string unchanged to two different URLs. loadLoanInfo
 * builds its own body from the device id, the current user and the stored apply id.
 */
package com.dranevex.yixuedai.http;

import com.android.volley.Request;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.dranevex.yixuedai.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanInfoHttper {
	
	
	public static void submitLoanInfo(String body,CommonResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_submitApplyInfo);
		
		// The body is sent as given, so the caller must include any ids it needs.
		RequestManager.sendRequest(Request.Method.POST, url, body, responseListener);
	}
	
	public static void loadLoanInfo(CommonResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_queryLoanInfo);
		
        JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
			// A null current user throws a NullPointerException that the JSONException catch does
			// not stop, so no request is sent.
			jsonObject.put("studentUUId", YiXueDaiApplication.getCurrentUser().studentUUId);
			jsonObject.put("applyId", YiXueDaiApplication.getApplyId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.sendRequest(Request.Method.POST, url, jsonObject.toString(), responseListener);
	}
	
	public static void updateLoanInfo(String body,CommonResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_updateApplyInfo);
		
		RequestManager.sendRequest(Request.Method.POST, url, body, responseListener);
	}

}

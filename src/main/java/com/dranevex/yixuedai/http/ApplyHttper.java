/*
 * Static helpers that each build a small JSON body from the current user's studentUUId and the
 * device id, and for some calls an apply id, then post it through RequestManager.sendRequest to a
 * URL looked up by UrlConfig.getUrl. The apply id comes from the caller in the detail and progress
 * queries, and from YiXueDaiApplication.getApplyId() in the list and status queries.
 * UrlConfig.init must have run first. Results come back only through the CommonResponseListener
 * passed in.
 */
package com.dranevex.yixuedai.http;

import com.android.volley.Request;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.model.User;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.dranevex.yixuedai.volley.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyHttper {
	
	//申请信息查询接口
	public static void loadApplyInfo(CommonResponseListener responseListener){
		// getCurrentUser() must not return null here, because only JSONException is caught and a
		// NullPointerException reaches the caller.
		String url = UrlConfig.getUrl(R.string.http_queryAppInfo);
		
		User user = YiXueDaiApplication.getCurrentUser();
		
        JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("studentUUId", user.studentUUId);
			jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.sendRequest(Request.Method.POST, url, jsonObject.toString(), responseListener);
	}

	/**
	 * 申请人详情查询接口
	 */
	public static void loadApplyDetail(String applyId, CommonResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_queryApplyDetail);
		
		User user = YiXueDaiApplication.getCurrentUser();
		
        JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
			jsonObject.put("studentUUId", user.studentUUId);
			jsonObject.put("applyId", applyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		RequestManager.sendRequest(Request.Method.POST, url, jsonObject.toString(), responseListener);
	}
	
	//申请列表接口
	public static void loadApplyList(CommonResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_queryApplies);
		
		// With no current user, the NullPointerException below escapes the JSONException catch, so
		// nothing is sent.
		User user = YiXueDaiApplication.getCurrentUser();
		
        JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("studentUUId", user.studentUUId);
			jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
			// If getApplyId() returns null, org.json drops the applyId key instead of sending a
			// null value.
			jsonObject.put("applyId", YiXueDaiApplication.getApplyId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.sendRequest(Request.Method.POST, url, jsonObject.toString(), responseListener);
	}
	
	/**
	 * 申请进度查询接口
	 */
	public static void loadApplyProgress(String applyId, CommonResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_queryApplyProgress);
		
		User user = YiXueDaiApplication.getCurrentUser();
		
        JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
			jsonObject.put("studentUUId", user.studentUUId);
			jsonObject.put("applyId", applyId);
		} catch (JSONException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		RequestManager.sendRequest(Request.Method.POST, url, jsonObject.toString(), responseListener);
	}
	
	/**
	 * 学生信息查询接口
	 */
	public static void loadApplyStudent(CommonResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_queryStudentApplies);
		
		User user = YiXueDaiApplication.getCurrentUser();
		
        JSONObject jsonObject = new JSONObject();
		try {
			// Only the two ids go in here, and no applyId, unlike the list and status queries.
			jsonObject.put("studentUUId", user.studentUUId);
			jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.sendRequest(Request.Method.POST, url, jsonObject.toString(), responseListener);
	}
	
	//申请状态查询接口
	public static void loadApplyStatus(CommonResponseListener responseListener) {
		// The body carries the same three keys as loadApplyList. The two calls differ only in the
		// URL resource they target.
		String url = UrlConfig.getUrl(R.string.http_queryApplyStatus);
		
		User user = YiXueDaiApplication.getCurrentUser();
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
			jsonObject.put("studentUUId", user.studentUUId);
			jsonObject.put("applyId", YiXueDaiApplication.getApplyId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.sendRequest(Request.Method.POST, url, jsonObject.toString(), responseListener);
	}
}

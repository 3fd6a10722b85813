/*
 * Sends and fetches an application's contacts. submitContacts posts a Gson serialization of an
 * ApplyContacts object, and loadContacts posts the current user's id, the device id and the stored
 * apply id. Both use RequestManager.sendJsonRequest with a ResponseListener.
 */
package com.dranevex.yixuedai.http;

import com.android.volley.Request;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.model.ApplyContacts;
import com.dranevex.yixuedai.model.User;
import com.dranevex.yixuedai.volley.RequestManager;
import com.dranevex.yixuedai.volley.ResponseListener;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsHttper {
	
	public static void submitContacts(ApplyContacts contacts,ResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_submitApplyContacts);
		
		Gson gson = new Gson();
		// The body is exactly the serialized object. No device or user ids are added here, so they
		// reach the server only if ApplyContacts carries them.
		String body = gson.toJson(contacts, ApplyContacts.class);
		RequestManager.sendJsonRequest(Request.Method.POST, url, body, responseListener);
	}
	
    /**
     * 联系人信息查询接口
     */
	public static void loadContacts(ResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_queryApplyContacts);
		
		User user = YiXueDaiApplication.getCurrentUser();
		
        JSONObject jsonObject = new JSONObject();
		try {
			// String.valueOf sends the id as JSON text whatever its declared type.
			jsonObject.put("studentUUId", String.valueOf(user.studentUUId));
			jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
			jsonObject.put("applyId", YiXueDaiApplication.getApplyId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestManager.sendJsonRequest(Request.Method.POST, url, jsonObject.toString(), responseListener);
	}
}

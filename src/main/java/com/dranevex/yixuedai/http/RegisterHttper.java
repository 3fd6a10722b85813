/*
 * Registers a user by posting idCard, name, the Des3-encrypted phone number and captcha as a
 * string map through RequestManager.sendMapRequest.
 */
package com.dranevex.yixuedai.http;

import com.android.volley.Request;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.encrypt.Des3;
import com.dranevex.yixuedai.volley.RequestManager;
import com.dranevex.yixuedai.volley.ResponseListener;

import java.util.HashMap;

public class RegisterHttper {
	
	
	public static void registerUser(String idCard,String name, String phone,String code,ResponseListener responseListener){
		String url = UrlConfig.getUrl(R.string.http_register);
		
        HashMap<String,String> body = new HashMap<String, String>();
        body.put("idCard", idCard);
        body.put("name", name);
        try {
            body.put("phoneNumber", Des3.encrypt(phone));
        } catch (Exception e) {
            e.printStackTrace();
        }
        body.put("captcha", code);
		RequestManager.sendMapRequest(Request.Method.POST, url, body, responseListener);
	}
	
	
}

/*
 * Requests an SMS code for a given purpose. It posts the Des3-encrypted phone number, the
 * identifying tag and the device id to the SMS URL through RequestManager.sendJsonRequest.
 */
package com.dranevex.yixuedai.http;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.encrypt.Des3;
import com.dranevex.yixuedai.volley.RequestManager;
import com.dranevex.yixuedai.volley.ResponseListener;

import org.json.JSONObject;

public class VerifyCodeHttper {

    /**
     * Asks for an SMS code for the purpose named (e.g. "register"), sent as identifying purpose + "_0".
     */
    public static void verifyCode(String phoneNum, String purpose, ResponseListener<JSONObject> successListener){
        String url = UrlConfig.getUrl(R.string.http_sendSMS);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", Des3.encrypt(phoneNum));
            // String concatenation turns a null purpose into the tag "null_0".
            jsonObject.put("identifying", purpose + "_0");
            jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestManager.sendJsonRequest(com.android.volley.Request.Method.POST, url, jsonObject.toString(), successListener);
    }
}

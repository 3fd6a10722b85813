/*
 * Builds the phone login and registration requests. Each phone number is encrypted with Des3
 * before it is put, and the device id goes into every body. sendRegisterCode and
 * submitRegistration both post to the SMS URL and are told apart by identifying "register_0" or
 * "register_1". sendVerifyCode hands off to VerifyCodeHttper, login posts the code to the login
 * URL, and checkVersion sends only while a user is logged in.
 */
package com.dranevex.yixuedai.http;

import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.encrypt.Des3;
import com.dranevex.yixuedai.model.User;
import com.dranevex.yixuedai.volley.CommonResponseListener;
import com.dranevex.yixuedai.volley.RequestManager;
import com.dranevex.yixuedai.volley.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttper {

    public static void sendRegisterCode(String phoneNum, ResponseListener responseListener){
        String url = UrlConfig.getUrl(R.string.http_sendSMS);

        JSONObject jsonObject = new JSONObject();
        try {
            // phoneNumber is put first, so if Des3.encrypt throws, the broad catch leaves the body
            // as {} and the request is still sent.
            jsonObject.put("phoneNumber", Des3.encrypt(phoneNum));
            // This is the same value VerifyCodeHttper.verifyCode(phoneNum, "register", ...) would
            // produce.
            jsonObject.put("identifying", "register_0");
            jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        RequestManager.sendJsonRequest(com.android.volley.Request.Method.POST, url, jsonObject.toString(), responseListener);
    }
    
    public static void submitRegistration(String phoneNum, String code, String identifying, ResponseListener responseListener){
        String url = UrlConfig.getUrl(R.string.http_sendSMS);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", Des3.encrypt(phoneNum));
            // The identifying argument does not set this key. It is sent as flag, while this key
            // stays constant.
            jsonObject.put("identifying", "register_1");
            jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
            jsonObject.put("captcha", code);
            jsonObject.put("flag", identifying);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        RequestManager.sendJsonRequest(com.android.volley.Request.Method.POST, url, jsonObject.toString(), responseListener);
    }

    /**
     * Asks for the SMS code of a login, marked by identifying "login_0".
     */
    public static void sendVerifyCode(String phoneNum, ResponseListener responseListener){
        VerifyCodeHttper.verifyCode(phoneNum, "login", responseListener);
    }

    /**
     * Logs in with the phone number and its SMS code; the answer is the User.
     */
    public static void login(String phoneNum, String code, String flag, CommonResponseListener responseListener){
        String url = UrlConfig.getUrl(R.string.http_login);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phoneNumber", Des3.encrypt(phoneNum));
            jsonObject.put("captcha", code);
            jsonObject.put("flag", flag);
            jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        // Unlike the SMS requests here, login goes through sendRequest with a
        // CommonResponseListener.
        RequestManager.sendRequest(com.android.volley.Request.Method.POST, url, jsonObject.toString(), responseListener);
    }


    public static void checkVersion(String version,CommonResponseListener responseListener){
        String url = UrlConfig.getUrl(R.string.http_queryVersion);

        User user = YiXueDaiApplication.getCurrentUser();

        // With no current user nothing is sent and the listener is never called.
        if (user != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("studentUUId", user.studentUUId);
                jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
                jsonObject.put("devFlag","1");
                jsonObject.put("version", version);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            RequestManager.sendRequest(com.android.volley.Request.Method.POST, url, jsonObject.toString(), responseListener);
        }
    }
}

package com.dranevex.yixuedai.http;

import com.dranevex.yixuedai.volley.ResponseListener;

import org.json.JSONObject;

public class VerifyCodeHttper {

    /**
     * Makes no request and never calls successListener.
     */
    public static void verifyCode(String phoneNum, String code, ResponseListener<JSONObject> successListener){
    }
}

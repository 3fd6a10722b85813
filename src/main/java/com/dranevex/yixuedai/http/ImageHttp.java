/*
 * Talks to the image URLs. loadImageList posts the user, apply and device ids to the image-list
 * URL. uploadImage decodes the picture at a file path, re-encodes it as PNG, Base64-encodes the
 * bytes and posts them with the device, phone, user and apply ids and an image type. Both use
 * RequestManager.sendJsonRequest.
 */
package com.dranevex.yixuedai.http;

import android.graphics.Bitmap;
import android.util.Base64;

import com.android.volley.Request;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.YiXueDaiApplication;
import com.dranevex.yixuedai.util.BitmapUtil;
import com.dranevex.yixuedai.volley.RequestManager;
import com.dranevex.yixuedai.volley.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImageHttp {

    public static void loadImageList(ResponseListener responseListener){
        String url = UrlConfig.getUrl(R.string.http_queryImgList);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("studentUUId", YiXueDaiApplication.getCurrentUser().studentUUId);
            jsonObject.put("applyId", YiXueDaiApplication.getApplyId());
            jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
        } catch (Exception e) {
            // Every exception is swallowed and the request is still sent with the keys put so far.
            // With no current user studentUUId fails first, so the body is {}.
            e.getMessage();
        }
        RequestManager.sendJsonRequest(Request.Method.POST, url, jsonObject.toString(), responseListener);
    }

    public static void uploadImage(String imageType, String imagePath, ResponseListener responseListener){
        String url = UrlConfig.getUrl(R.string.http_uploadImage);
        byte[] bytes;
        Map<String,String> map = new HashMap<>();

        // 图片转为PNG字节后再做Base64编码
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            Bitmap bitmap = BitmapUtil.decodeBitmap(imagePath);
            // PNG is lossless, so the quality argument 100 has no effect. Closing a
            // ByteArrayOutputStream does nothing, and toByteArray still works after it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100 ,os);
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        bytes = os.toByteArray();

        // Base64.DEFAULT splits the output into 76-character lines separated by newlines, so the
        // image string contains line breaks.
        String image64=Base64.encodeToString(bytes, 0, bytes.length, Base64.DEFAULT);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("devUUID",YiXueDaiApplication.uniqueDeviceId);
            jsonObject.put("phonenuber", YiXueDaiApplication.getCurrentUser().phonenuber);
            jsonObject.put("studentUUId", YiXueDaiApplication.getCurrentUser().studentUUId);
            jsonObject.put("imageType", imageType);
            jsonObject.put("applyId", YiXueDaiApplication.getApplyId());
            // The image is put last, so any earlier failure, such as a missing current user after
            // devUUID, sends a request without the image.
            jsonObject.put("image", image64);
        } catch (Exception e) {
            e.getMessage();
        }
        RequestManager.sendJsonRequest(Request.Method.POST, url, jsonObject.toString(), responseListener);
    }
}

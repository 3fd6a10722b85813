/*
 * Lists the three required images with their upload status and opens UploadImageActivity for each.
 * The request code 1, 2 or 4 goes in both the intent flags and the request code, and the image's
 * server URL is passed when known. The flags and URLs live in one ApplyImageAll record. That
 * record is loaded from SharedData "uploadInfo" when the screen is created, refreshed from the
 * server through ImageHttp.loadImageList on every start, and saved on stop. Submit needs all three
 * flags set, then posts an event and closes.
 */
package com.dranevex.yixuedai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.dialog.ProgressDialog;
import com.dranevex.yixuedai.event.MyEvent;
import com.dranevex.yixuedai.http.ImageHttp;
import com.dranevex.yixuedai.model.ApplyImageAll;
import com.dranevex.yixuedai.util.Log;
import com.dranevex.yixuedai.util.SharedData;
import com.dranevex.yixuedai.volley.ResponseListener;
import com.google.gson.Gson;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(layoutId = R.layout.activity_upload_info)
public class UploadInfoActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(viewId = R.id.detail_image)
    private ImageView detailImageView;
    @ViewId(viewId = R.id.identity_front_layout)
    private LinearLayout identityFrontLayout;
    @ViewId(viewId = R.id.identity_back_layout)
    private LinearLayout identityBackLayout;
    @ViewId(viewId = R.id.bank_front_layout)
    private LinearLayout bankFrontLayout;

    @ViewId(viewId = R.id.identity_front_label)
    private TextView identityFrontLabel;
    @ViewId(viewId = R.id.identity_back_label)
    private TextView identityBackLabel;
    @ViewId(viewId = R.id.bank_front_label)
    private TextView bankFrontLabel;

    @ViewId(viewId = R.id.submit_info_button)
    private Button submitButton;

    /**
     * Uploaded flag and server address for each of the three images. Request codes 1, 2 and 4 map
     * to the front, back and bank fields.
     */
    ApplyImageAll applyInfo;

    ProgressDialog progressDialog;


    private void initViews() {

        setTitleBar(R.string.apply_form_title, true);

        detailImageView.setOnClickListener(this);

        identityFrontLayout.setOnClickListener(this);
        identityBackLayout.setOnClickListener(this);
        bankFrontLayout.setOnClickListener(this);

        submitButton.setOnClickListener(this);

        //网络进度框
        progressDialog = new ProgressDialog(this);

        // An empty stored string is treated as no saved state, and the defaults are used.
        String applyImageAllString = SharedData.getString("uploadInfo");//从本地加载申请图片数据
        if (applyImageAllString.length() == 0) {
            initDefaultInfo();
        } else {
            Gson gson = new Gson();
            applyInfo = gson.fromJson(applyImageAllString, ApplyImageAll.class);
        }
    }


    /**
     * An empty URL makes UploadImageActivity fall back to its own local draft instead of
     * downloading.
     */
    private void initDefaultInfo() {
        applyInfo = new ApplyImageAll();
        applyInfo.identityFront = false;
        applyInfo.identityBack = false;
        applyInfo.bankFront = false;
        applyInfo.identityFrontUrl = "";
        applyInfo.identityBackUrl = "";
        applyInfo.bankFrontUrl = "";
    }


    private ResponseListener infoListener = new ResponseListener<JSONObject>() {
        @Override
        public void onError(VolleyError error) {

            progressDialog.dismiss();
            handleError(error);
        }

        @Override
        public void onResponse(JSONObject response) {
            progressDialog.dismiss();

            // Each "imageData" entry has a "type", using the same codes UploadImageActivity
            // uploads with, and an "address". Entries of other types are ignored.
            JSONArray jsonArray = (JSONArray) response.opt("imageData");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) (jsonArray.opt(i));
                String type = jsonObject.optString("type");

                switch (type) {
                    case "B1-p":
                        applyInfo.identityFrontUrl = jsonObject
                                .optString("address");
                        // An empty address leaves the flag as it was. A flag set locally after an
                        // upload is not cleared by this reply.
                        if (!applyInfo.identityFrontUrl.equals("")) {
                            applyInfo.identityFront = true;

                        }
                        Log.debug("identityFrontUrl" + applyInfo.identityFrontUrl);
                        break;
                    case "B1-o":
                        applyInfo.identityBackUrl = jsonObject
                                .optString("address");
                        if (!applyInfo.identityBackUrl.equals("")) {
                            applyInfo.identityBack = true;

                        }
                        Log.debug("identityBackUrl" + applyInfo.identityBackUrl);
                        break;

                    case "C9-p":
                        applyInfo.bankFrontUrl = jsonObject
                                .optString("address");
                        if (!applyInfo.bankFrontUrl.equals("")) {
                            applyInfo.bankFront = true;

                        }
                        Log.debug("bankFrontUrl" + applyInfo.bankFrontUrl);
                        break;
                    default:
                }
            }
            // The labels are redrawn only here, after the server reply. Since onStart reloads
            // every time the screen returns, the labels follow each upload.
            updateStatusLabels();
        }
    };


    private void loadImageData() {

        progressDialog.setMessage("加载中...");
        progressDialog.show();

        ImageHttp.loadImageList(infoListener);
    }


    /**
     * The checks run in a fixed order and only the first missing image is reported. For example,
     * if both identity images are missing, only the front is named.
     */
    private boolean isAllImagesUploaded() {

        if (!applyInfo.identityFront) {
            showToast("请上传身份证正面照片");
            return false;
        } else if (!applyInfo.identityBack) {
            showToast("请上传身份证反面照片");
            return false;
        } else if (!applyInfo.bankFront) {
            showToast("请上传银行卡正面照片");
            return false;
        }
        return true;
    }


    final void updateStatusLabels() {

        String identityFrontString = applyInfo.identityFront ? "身份证正面(已上传)" : "身份证正面(待上传)";
        identityFrontLabel.setText(identityFrontString);

        String identityBackString = applyInfo.identityBack ? "身份证反面(已上传)" : "身份证反面(待上传)";
        identityBackLabel.setText(identityBackString);

        String bankFrontString = applyInfo.bankFront ? "银行卡正面(已上传)" : "银行卡正面(待上传)";
        bankFrontLabel.setText(bankFrontString);
    }


    public void startUploadImageActivity(int requestCode, String imageUrl) {
        Intent intent = new Intent(UploadInfoActivity.this,
                UploadImageActivity.class);
        // UploadImageActivity reads getFlags to choose the title and type code, so the flags must
        // match the request code.
        intent.setFlags(requestCode);
        intent.putExtra("url", imageUrl);
        startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the flag is set here. The server address for the new image arrives with the next
        // loadImageData.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 1:
                    applyInfo.identityFront = true;
                    break;
                case 2:
                    applyInfo.identityBack = true;
                    break;
                case 4:
                    applyInfo.bankFront = true;
                    break;
                default:
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.detail_image:
                openActivity(UploadDetailActivity.class);
                break;
            case R.id.identity_front_layout:
                startUploadImageActivity(1,
                        applyInfo.identityFrontUrl);
                break;
            case R.id.identity_back_layout:
                startUploadImageActivity(2,
                        applyInfo.identityBackUrl);
                break;
            case R.id.bank_front_layout:
                startUploadImageActivity(4,
                        applyInfo.bankFrontUrl);
                break;
            case R.id.submit_info_button:

                // 3 张照片都必须上传
                if (isAllImagesUploaded()) {
                    showToast("所有照片上传完毕");
                    SharedData.putString("uploadInfo_complete", "0");
                    de.greenrobot.event.EventBus.getDefault().post(new MyEvent(MyEvent.EventType.UploadInfoActivity, null));
                    finish();
                }
                break;

            default:
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onStart() {

        // Runs on every start, including the return from UploadImageActivity, so flags and URLs
        // are refreshed from the server each time.
        loadImageData();
        super.onStart();
    }

    @Override
    protected void onStop() {

        // Saves the record under the key initViews reads, so flags set by onActivityResult survive
        // until the next server reply.
        Gson gson = new Gson();
        String applyInfoString = gson.toJson(applyInfo);
        SharedData.putString("uploadInfo", applyInfoString);

        super.onStop();

    }

}

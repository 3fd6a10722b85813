/*
 * Lets the user photograph or pick one document image, preview it and upload it. The caller's
 * intent flags choose the title and the type code. A non-empty "url" extra downloads the server's
 * copy into the preview. Otherwise the draft saved under a title-based SharedData key is restored.
 * Camera and gallery results come back through onActivityResult, which records the file path and
 * marks the image selected. Upload sends that path with the type code, and a successful reply
 * returns RESULT_OK and closes. onStop writes the record back under the same key.
 */
package com.dranevex.yixuedai.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.talmetec.agent.PageTracker;
import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.dialog.ProgressDialog;
import com.dranevex.yixuedai.http.ImageHttp;
import com.dranevex.yixuedai.model.ApplyImage;
import com.dranevex.yixuedai.util.BitmapUtil;
import com.dranevex.yixuedai.util.Log;
import com.dranevex.yixuedai.util.SharedData;
import com.dranevex.yixuedai.volley.RequestManager;
import com.dranevex.yixuedai.volley.ResponseListener;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@ContentView(layoutId = R.layout.activity_upload_image)
public class UploadImageActivity extends BaseActivity implements View.OnClickListener {

    @ViewId(viewId = R.id.take_photo_button)
    private Button takePhotoButton;

    @ViewId(viewId = R.id.pick_image_button)
    private Button pickImageButton;

    @ViewId(viewId = R.id.upload_button)
    private Button uploadButton;

    @ViewId(viewId = R.id.image_preview)
    ImageView imagePreview;

    /**
     * Holds the image location. takePhoto sets it before the camera starts, and onActivityResult
     * case 1 reads the photo path from it. The gallery result and a restored draft also set it.
     */
    private Uri imageUri;

    /**
     * Path, selected and uploaded state of the one image this screen handles. onStop saves it as
     * JSON and initViews reads it back.
     */
    ApplyImage applyImage;

    ProgressDialog progressDialog;

    /**
     * Text of the title resource. It is also part of the SharedData key, so each image kind keeps
     * its own draft.
     */
    String imageTitle;

    /**
     * Type code sent with the upload. It is chosen from the intent flags in initViews and stays
     * null for any other flag value.
     */
    private String imageType;


    /**
     * Shows an image the server already has. The cache always misses, so every call downloads
     * again through the app's request queue.
     */
    private void loadImageFromUrl(String fileUrl) {

        progressDialog.setMessage("加载中...");
        progressDialog.show();

        Log.debug("下载图片");
        // The regex "\\\\" matches one backslash, so a path such as "a\b.png" becomes "a/b.png"
        // before it is used as a URL.
        String imageUrl = fileUrl.replaceAll("\\\\", "/");

        RequestQueue requestQueue = RequestManager.getRequestQueue();
        // no in-memory caching
        ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {

            @Override
            public Bitmap getBitmap(String url) {
                return null;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
            }
        };
        ImageLoader imageLoader = new ImageLoader(requestQueue, imageCache);

        imageLoader.get(imageUrl, new ImageLoader.ImageListener() {

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                // ImageLoader first answers at once with an empty container when the cache misses,
                // which always happens here. That immediate call shows the placeholder but keeps
                // the dialog open. A later call dismisses it whether or not a bitmap arrived.
                if (response.getBitmap() != null) {
                    imagePreview.setImageBitmap(response.getBitmap());
                    progressDialog.dismiss();
                } else {
                    imagePreview.setImageResource(R.drawable.blank_image);
                    if (!isImmediate) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed download leaves the placeholder visible so the user can still take or
                // pick a new image.
                progressDialog.dismiss();
                imagePreview.setImageResource(R.drawable.blank_image);
            }
        });
    }


    private void initViews() {

        Intent intent = getIntent();
        int imageTitleId = 0;
        // The flags carry the request code UploadInfoActivity set with setFlags. 1 is the identity
        // front, 2 the identity back and 4 the bank card front.
        int imageFlag = intent.getFlags();

        switch (imageFlag) {
            case 1:
                imageTitleId = R.string.identity_front_title;
                imageType = "B1-p";
                break;
            case 2:
                imageTitleId = R.string.identity_back_title;
                imageType = "B1-o";
                break;
            case 4:
                imageTitleId = R.string.bank_front_title;
                imageType = "C9-p";
                break;

            default:
        }

        imageTitle = getString(imageTitleId);
        setTitleBar(imageTitleId, true);

        imagePreview.setOnClickListener(this);

        takePhotoButton.setOnClickListener(this);
        pickImageButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);

        //网络进度框
        progressDialog = new ProgressDialog(this);

        String imageUrl = intent.getStringExtra("url");

        // When the server already has this image, the local draft is not read at all.
        if (imageUrl != null && !imageUrl.equals("")) {

            applyImage = new ApplyImage();
            loadImageFromUrl(imageUrl);

        } else {

            // The key is "pre_upload_image_" followed by the localized title, so drafts are kept
            // apart per image kind.
            String applyImageString = SharedData.getString("pre_upload_image_" + imageTitle);//从本地加载申请图片数据

            // An empty result is treated as no saved draft, and a new record starts unselected and
            // not uploaded.
            if (applyImageString.length() == 0) {

                applyImage = new ApplyImage();
                applyImage.imagePath = "";
                applyImage.isSelected = false;
                applyImage.isUploaded = false;

            } else {

                Gson gson = new Gson();
                applyImage = gson.fromJson(applyImageString, ApplyImage.class);

                // The preview is restored only for an image that was chosen but never uploaded. An
                // uploaded image is left to be shown from its server URL.
                if (applyImage.isSelected && !applyImage.isUploaded) {
                    imageUri = Uri.fromFile(new File(applyImage.imagePath));
                    imagePreview.setImageURI(imageUri);
                }
            }
        }
    }


    private File createImageFile() throws IOException {

        // createTempFile adds a random part after this prefix, so two photos taken in the same
        // second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        //外部存储的公共图片目录
        File imageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/yixuedai");
        //如果目录存在或者目录不存在却创建成功
        if (imageDir.exists() || imageDir.mkdir()) {
            File imageFile = File.createTempFile(imageFileName, /* prefix */
                    ".png", /* suffix */
                    imageDir /* directory */
            );

            if (imageFile.exists()) {
                // The camera result has no path to read: onActivityResult takes this file's path
                // from imageUri, and only when a photo was taken.
                Log.info(imageFile.getPath());

                return imageFile;
            } else {
                showToast("创建文件失败");
                PageTracker.reportError(this, "拍照时png文件创建不了");
            }

        } else {
            showToast("创建文件夹失败" + imageDir);
            PageTracker.reportError(this, "拍照时文件夹创建不了");
        }
        // Reached after a toast and an error report. takePhoto sees null and does not start the
        // camera.
        return null;

    }


    private void takePhoto() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // A null result means no app can handle the capture intent, so nothing happens.
        if (takePhotoIntent.resolveActivity(getPackageManager()) != null) {

            File photoFile = null;

            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                Log.info(ex.getMessage());
            }
            if (photoFile != null) {
                imageUri = Uri.fromFile(photoFile);
                // With EXTRA_OUTPUT the camera writes the full image into this file, which is why
                // the path is kept in imageUri for case 1.
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        imageUri);
                // Request code 1 selects the camera branch in onActivityResult.
                startActivityForResult(takePhotoIntent, 1);
            }
        }
    }


    private void pickImageFromGallery() {

        Intent pickImageIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        // Request code 2 selects the gallery branch in onActivityResult.
        startActivityForResult(pickImageIntent, 2);
    }


    private void uploadSelectedImage() {

        // The uploaded check comes first. onActivityResult clears isUploaded when a new image is
        // chosen, so only the image already sent is refused.
        if (applyImage.isUploaded) {
            showToast("请不要重复上传");
        } else if (applyImage.isSelected) {

            // The request is queued before the dialog is shown, and uploadListener dismisses the
            // dialog on either outcome.
            ImageHttp.uploadImage(imageType, applyImage.imagePath, uploadListener);

            progressDialog.setMessage("上传中...");
            progressDialog.show();

        } else {
            showToast("请拍照或从相册选择照片");
        }

    }


    /**
     * Success is decided by the "success" field reading as "true". optString gives "" for a
     * missing field, so a reply without it counts as a failure and shows "msg".
     */
    private ResponseListener uploadListener = new ResponseListener<JSONObject>() {
        @Override
        public void onError(VolleyError error) {

            progressDialog.dismiss();
            showToast(error.getMessage());

        }

        @Override
        public void onResponse(JSONObject response) {

            progressDialog.dismiss();

            String imageUploadResult = response.optString("success");
            String imageUploadMessage = response.optString("msg");

            if (imageUploadResult.equals("true")) {

                // Marking the image uploaded before finish lets onStop save that state, so the
                // draft preview is not restored next time.
                applyImage.isUploaded = true;
                showToast(imageTitle + "上传成功");

                // RESULT_OK makes UploadInfoActivity set the uploaded flag that matches its
                // request code.
                setResult(RESULT_OK);
                finish();

            } else {

                showToast("上传失败" + imageUploadMessage);

            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only logged. The camera branch does not read data, because its path comes from imageUri.
        if(data == null){
            Log.info("data null");
        }

        if (resultCode == RESULT_OK) {

            // Any newly chosen image resets the uploaded state, so it can be sent even if an
            // earlier one was.
            applyImage.isUploaded = false;

            switch (requestCode) {
                case 1:
                    applyImage.imagePath = imageUri.getPath();
                    break;
                case 2:
                    imageUri = data.getData();
                    applyImage.imagePath = imageUri.getPath();
                    Log.info(applyImage.imagePath);
                    // This looks for a dot four characters from the end, where a three-letter
                    // extension would start. For "/storage/x.jpg" (length 14), index 10 is '.', so
                    // the path is used as is. For "/external/images/media/42" there is no dot
                    // there, so the file path is looked up.
                    int lastCharIndex = applyImage.imagePath.length() - 4;
                    char lastChar = applyImage.imagePath.charAt(lastCharIndex);
                    // no file extension in the uri path: resolve the real file path
                    if (lastChar != '.') {
                        // The DATA column of the media store row holds the file path on disk.
                        String[] columns = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(imageUri,
                                columns, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(columns[0]);
                        applyImage.imagePath = cursor.getString(columnIndex);
                        cursor.close();

                    }
                    Log.info(applyImage.imagePath);
                    break;
                default:
            }


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap imageBitmap = null;

            try {
                // The preview is decoded from the stored file path, whichever branch set it.
                imageBitmap = BitmapUtil.loadBitmap(applyImage.imagePath);
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                baos.close();

            } catch (IOException e) {
                e.printStackTrace();
            }

            imagePreview.setImageBitmap(imageBitmap);

            // Once an image is selected, uploadSelectedImage will send it instead of prompting the
            // user to choose one.
            applyImage.isSelected = true;
            uploadButton.setClickable(true);

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.take_photo_button:
                takePhoto();
                break;
            case R.id.pick_image_button:
                pickImageFromGallery();
                break;
            case R.id.upload_button:
                uploadSelectedImage();
                break;

            default:
        }
    }


    @Override
    protected void onStop() {

        // Saves the record under the same key initViews reads, including the uploaded state set by
        // a successful reply.
        Gson gson = new Gson();
        String applyImageString = gson.toJson(applyImage);
        SharedData.putString("pre_upload_image_" + imageTitle, applyImageString);

        super.onStop();
    }
}

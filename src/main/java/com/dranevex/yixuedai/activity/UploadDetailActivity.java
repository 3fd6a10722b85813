/*
 * Shows the upload detail screen. Its layout comes from the ContentView annotation, and onCreate
 * only sets the title bar.
 */
package com.dranevex.yixuedai.activity;

import android.os.Bundle;

import com.dranevex.inject.ContentView;
import com.dranevex.yixuedai.R;

@ContentView(layoutId = R.layout.activity_upload_detail)
public class UploadDetailActivity extends BaseActivity {
    private void initViews() {
        setTitleBar(R.string.upload_detail_title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}

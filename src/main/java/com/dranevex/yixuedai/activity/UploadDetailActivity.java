package com.dranevex.yixuedai.activity;

import android.os.Bundle;

import com.dranevex.inject.ContentView;

/**
 * Screen whose only setup is its title bar.
 */
@ContentView(layoutId = 2130968613)
public class UploadDetailActivity extends BaseActivity {
    private void initViews() {
        setTitleBar(2131165440, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
}

/*
 * Mirrors page load progress, 0 to 100, onto an optional progress bar.
 */
package com.dranevex.yixuedai.webkit;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Drives the progress bar from the page's load progress.
 */
public class YiXueDaiChromeClient extends WebChromeClient {

    private ProgressBar progressBar;

    public YiXueDaiChromeClient(Activity activity) {
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
            // The bar hides once progress reaches 100, matching SessionWebViewClient's hide on
            // page finish, and any value below 100 shows it again.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }
}

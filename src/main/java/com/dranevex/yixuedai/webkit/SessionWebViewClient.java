/*
 * A WebViewClient that toggles an optional progress bar: visible when a page starts, gone when it
 * finishes.
 */
package com.dranevex.yixuedai.webkit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Keeps links in the WebView and shows the progress bar while a page loads.
 */
public class SessionWebViewClient extends WebViewClient {

    /**
     * Null until setProgressBar is called; both callbacks check it, so the client also works with
     * no bar at all.
     */
    private ProgressBar progressBar;

    public SessionWebViewClient(Activity activity) {
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows a web page in a WebView. The URL comes from the "url" extra or falls back to the root_url
 * string, and is passed through WebViewUtil.buildHttpsUrl. Cookies are synced for that URL before
 * loading, and both the chrome client and the view client drive the same progress bar. The back
 * key steps back through page history before it closes the screen.
 */
package com.dranevex.yixuedai.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.dranevex.inject.ContentView;
import com.dranevex.inject.Extra;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;
import com.dranevex.yixuedai.util.Util;
import com.dranevex.yixuedai.webkit.SessionWebViewClient;
import com.dranevex.yixuedai.webkit.WebViewUtil;
import com.dranevex.yixuedai.webkit.YiXueDaiChromeClient;

@ContentView(layoutId = R.layout.activity_web_view)
public class WebActivity extends BaseActivity {

    @ViewId(viewId = R.id.progress_bar)
    private ProgressBar progressBar;

    @ViewId(viewId = R.id.web_view)
    private WebView webView;

    /**
     * Injected from the "url" extra. It may be null or empty, in which case root_url is used.
     */
    @Extra(key = "url")
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TextUtils.isEmpty(url)) {
            url = getString(R.string.root_url);
        }
        url = WebViewUtil.buildHttpsUrl(url);
        // Cookies are synced for the final URL before loadUrl, so the first request already
        // carries them.
        WebViewUtil.syncCookies(WebActivity.this, url);
        Util.appendAppUserAgent(webView);
        Util.configureWebView(webView);

        YiXueDaiChromeClient chromeClient = new YiXueDaiChromeClient(this);
        chromeClient.setProgressBar(progressBar);
        webView.setWebChromeClient(chromeClient);

        SessionWebViewClient sessionClient = new SessionWebViewClient(this);
        sessionClient.setProgressBar(progressBar);
        webView.setWebViewClient(sessionClient);

        webView.loadUrl(url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBackOrFinish();
            // Returning true consumes the key, so the default back handling never closes the
            // screen while history remains.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

}

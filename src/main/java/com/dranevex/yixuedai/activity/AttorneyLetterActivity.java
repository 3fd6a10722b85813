/*
 * Shows a bundled HTML page from the app's assets in a WebView, titled as the attorney letter,
 * with JavaScript enabled.
 */
package com.dranevex.yixuedai.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dranevex.inject.ContentView;
import com.dranevex.inject.ViewId;
import com.dranevex.yixuedai.R;

@ContentView(layoutId = R.layout.activity_agreement)
public class AttorneyLetterActivity extends BaseActivity {

    @ViewId(viewId = R.id.web_view)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleBar(R.string.attorney_letter, true);

        webView.loadUrl("file:///android_asset/attorney.html");
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
    }
}

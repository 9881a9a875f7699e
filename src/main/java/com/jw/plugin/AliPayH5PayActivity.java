/*
 * Shows a full-screen X5WebView with JavaScript on, loads the URL passed in the starting intent,
 * and destroys the view when the activity is destroyed.
 */
package com.jw.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.jw.plugin.utils.X5WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Opens the Alipay H5 pay page that AliPayBridge.h5Pay passes as the "url" extra.
 */
public class AliPayH5PayActivity extends Activity {
    private X5WebView mWebView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // If the intent has no url extra, url is null and is handed to loadUrl as it is.
        String url = getIntent().getStringExtra("url");
        Log.i("JWPlugin", "AliPayH5PayActivity " + url);
        mWebView = new X5WebView(this, null);
        setContentView(mWebView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}

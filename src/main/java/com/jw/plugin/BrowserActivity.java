/*
 * A full-screen activity that shows one X5WebView, loading the URL from the urlinfo extra or a
 * default page when the extra is absent. onCreate sets up the window and layout before init builds
 * and configures the web view, since init needs both mViewParent and mIntentUrl. Page scripts
 * reach BackToMain and WebToShare through a JavaScript object named android. A later intent that
 * carries a data URI loads that URI into the same view, and onDestroy releases the web view.
 */
package com.jw.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.jw.plugin.utils.X5WebView;
import com.gartador.ghall.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BrowserActivity extends Activity {

    private ViewGroup mViewParent;
    private X5WebView mWebView;
    /**
     * Stays null when the intent has no urlinfo extra, and init then loads a default page.
     */
    private String mIntentUrl;
    private static final String TAG = "JWPlugin";

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        Intent intent=getIntent();
        if(intent!=null)
        {
            try
            {
                mIntentUrl =intent.getStringExtra("urlinfo");
                Log.i(TAG,"Open Wechat Brower " + mIntentUrl);
            }catch (Exception ez)
            {
                
            }

        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {

        }
        // API 12 to 18 hide the bars with a single visibility value; API 19 and up use immersive
        // sticky mode, so bars swiped into view hide again. API 11 matches neither branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
        // The layout must contain a ViewGroup with id webView1, since the web view is added into
        // it.
        setContentView(R.layout.activity_browser);
        mViewParent = findViewById(R.id.webView1);
        init();
    }

    private void init() {
        mWebView = new X5WebView(this, null);
        mViewParent.addView(mWebView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));
        mWebView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("unused")
			public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                Log.d(TAG, "Brower shouldOverrideUrlLoading");
                webView.loadUrl(url);
                return true;
            }

            @SuppressWarnings("unused")
			public void onPageFinished(WebView webView, String url) {
                Log.d(TAG, "Brower onPageFinished");
                super.onPageFinished(webView, url);
            }

            @SuppressWarnings("unused")
			public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                Log.d(TAG, "Brower onPageStarted");
                super.onPageStarted(webView, url, favicon);
            }

            @SuppressWarnings("unused")

            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                Log.d(TAG, "Brower onReceivedError");
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsConfirm(webView, url, message, jsResult);
            }

            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                // Passes null rather than webView to the default alert handling.
                return super.onJsAlert(null, url, message, jsResult);
            }
        });
        // Page JavaScript can call this activity's @JavascriptInterface methods as window.android.
        mWebView.addJavascriptInterface(this,"android");
        WebSettings webSetting =mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting .setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // LOAD_NO_CACHE together with clearCache(true) below means each page is fetched fresh,
        // even with the app cache turned on.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.requestFocus();
        if (mIntentUrl == null)
            mWebView.loadUrl("http://www.qq.com");
        else
        {
            Log.i(TAG,"Load URL"+mIntentUrl);
            mWebView.loadUrl(mIntentUrl);
        }
        Log.i(TAG,"UnityShowWebView");
        // createInstance must run before getInstance, which needs an existing instance.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();
        
    
    }

    /**
     * finish followed by overridePendingTransition(0,0) closes the page without an exit animation.
     */
    @JavascriptInterface
    public void BackToMain() {
       this.finish();
       overridePendingTransition(0,0);
       }
    
    /**
     * The shareInfo argument is not used; every call shares the same fixed page to a single WeChat
     * chat.
     */
    @JavascriptInterface
    public void WebToShare(String shareInfo)
    {
      // JavaScript-interface calls arrive off the UI thread, so the toast is posted with
      // runOnUiThread.
      this.runOnUiThread(new Runnable() {
          public void run() {
              Toast.makeText(BrowserActivity.this,
                      "WebToShare", Toast.LENGTH_SHORT).show();
          }
      });


      WXWebpageObject webPage = new WXWebpageObject();
        webPage.webpageUrl = "https://open.weixin.qq.com/connect/oauth2/authorize?appid=WECHAT_APP_ID&redirect_uri=http%3A%2F%2Fgift.example%2Fvip_giftMall&response_type=code&scope=snsapi_userinfo&state=STATE&&connect_redirect=1#wechat_redirect";
      WXMediaMessage msg = new WXMediaMessage(webPage);
      msg.setThumbImage(BitmapFactory.decodeResource(getResources(),
              R.drawable.app_icon));

      msg.title="Web Shared To WX";
      msg.description="Web Shared To WX";
      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.message = msg;
      req.scene = SendMessageToWX.Req.WXSceneSession;

      // The request goes through WeChatBridge.GetBridge(), so that bridge must already be set up
      // for the share to be sent.
      WeChatBridge.GetBridge().SendReq(req);
    }
    
    /**
     * Results from started activities are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
       // Only the intent's data URI is used, and extras are ignored. Before init has created the
       // web view, the new intent is dropped.
       if(intent!=null&&mWebView!=null)
       {
           if(intent.getData()!=null)
           {
               Log.d(TAG,"OnNewIntent Brower Open Url"+intent.getData().toString());
               mWebView.loadUrl(intent.getData().toString());
           }
       }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy runs.
        if (mWebView!=null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}

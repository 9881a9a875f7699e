/*
 * Unity calls the static Unity* entry points, and they forward to the single instance that
 * UnityInitAliPay creates. Before that instance exists, each entry point logs and returns false.
 * Auth and pay parse a JSON string, run the blocking SDK call on a new thread, and post the result
 * map to mHandler. The handler turns the map into a success or failure string and sends it to a
 * Unity game object. The boolean each entry point returns only says whether the request was
 * started, not how it ended.
 */
package com.jw.plugin;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayBridge {
    /**
     * Set once by UnityInitAliPay; later init calls log an error and keep the first instance, so
     * the first appId and secret stay in use.
     */
    private static AliPayBridge sBridge;
    private static final String TAG = AliPayBridge.class.getName();
    public static final String APPID="";
    public static final String PID = "";
    public static final String TARGET_ID = "";

    /**
     * Values of Message.what that tell mHandler whether msg.obj holds a pay or an auth result.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private String appId;
    private String appSecret;
    public static AliPayBridge GetBridge() { return sBridge; }


    // Unity Middle API
    @SuppressWarnings("unused")
    public static void UnityInitAliPay(String appId,String appSec)
    {
        Log.i(TAG,"Unity InitAliPaySDK:"+appId);
        if (sBridge == null) {
            sBridge = new AliPayBridge(appId,appSec);
        }
        else{
            Log.e(TAG,"Repeat InitedSDK");
        }
    }

    @SuppressWarnings("unused")
    public static boolean UnityCheckIsInstalledAliPay()
    {
        if (sBridge == null) {
            Log.e(TAG,"Not Init AliPayBridge");
            return false;
        }

        return sBridge.isAliPayInstalled();
    }

    @SuppressWarnings("unused")
    public static boolean UnityAuthAliPay(String json) {
        if (sBridge == null) {
            Log.e(TAG,"Not Init AliPayBridge");
            return false;
        }

        // Returns true even when login goes on to report a denial through a Unity message; the
        // outcome arrives only as that message.
        sBridge.login(json);

        return true;
    }

    @SuppressWarnings("unused")
    public static boolean UnityShareToAliPay(String json)
    {
        if (sBridge == null) {
            Log.e(TAG,"Not Init AliPayBridge");
            return false;
        }
        return sBridge.share(json);
    }

    @SuppressWarnings("unused")
    public static boolean UnityPayWithAliPay(String json)
    {
        if (sBridge == null) {
            Log.e(TAG,"Not Init Bridge");
            return false;
        }

        // A JSONException from pay becomes false, like a missing bridge.
        try {
            return sBridge.pay(json);
        } catch (JSONException e) {
            return false;
        }
    }
    public AliPayBridge(String appId,String appSec) {
        this.appId = appId;
        this.appSecret = appSec;
    }

    // wrapper
    public boolean isAliPayInstalled()
    {
        // Checks whether any installed activity handles the alipays scheme; this needs
        // UnityPlayer.currentActivity to be non-null.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(UnityPlayer.currentActivity.getPackageManager());
        return componentName != null;
    }

    public void login(String json)
    {
        // Two paths send the denial message at once: the app is not installed, or requestAuth
        // could not start. Otherwise the reply comes later through mHandler.
        if (this.isAliPayInstalled())
        {
            // Empty or malformed JSON starts no auth, so Unity is told at once.
            if (!this.requestAuth(json)) {
                UnityPlayer.UnitySendMessage("AliPayBridge","OnAliPayAuthCallBack","AliPayAuthDenied");
            }
        }
        else
        {
            // Besides the denial message, the user sees a toast asking them to install the app.
            UnityPlayer.UnitySendMessage("AliPayBridge","OnAliPayAuthCallBack","AliPayAuthDenied");
            Toast.makeText(UnityPlayer.currentActivity,"您未安装支付宝，请安装后重试！",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true once the worker thread has started, before authorization finishes. A JSON
     * object with no authInfo key still starts auth, using an empty string.
     */
    public boolean requestAuth(String json) {
        if (json == null || json.length() <= 0) {
            return false;
        }
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        Log.d(TAG, "Alipay Auth:" + json);
        final String authInfo = jsonObj.optString("authInfo", "");

        Runnable authRun = new Runnable() {
            @Override
            public void run() {
                AuthTask authTask = new AuthTask(UnityPlayer.currentActivity);
                // authV2 blocks until the user finishes, which is why it runs on its own thread
                // and not on the caller's.
                Map<String, String> result = authTask.authV2(authInfo, true);
                Message msg = new Message();
                msg.what = SDK_AUTH_FLAG;
                msg.obj = result;
                // Hands the raw result map to mHandler, whose handleMessage runs on the thread
                // whose looper was current when this bridge was built.
                mHandler.sendMessage(msg);
            }
        };

        Thread authThread = new Thread(authRun);
        authThread.start();

        return true;
    }

    /**
     * Only logs the request and reports success; no sharing takes place.
     */
    public boolean share(String json) {
        Log.d(TAG, "Alipay Share:" + json);
        // TODO Share Use AliPay SDK
        return true;
    }

    /**
     * Works like requestAuth but reads orderInfo and calls payV2; an absent key passes an empty
     * string to the SDK.
     */
    public boolean pay(final String json) throws JSONException {
        if (json == null || json.length() <= 0) {
            return false;
        }

        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        Log.d(TAG, "AliPay pay:" + json);
        final String orderInfo = jsonObj.optString("orderInfo", "");

        Runnable payRun = new Runnable() {

            @Override
            public void run() {

                PayTask alipay = new PayTask(UnityPlayer.currentActivity);

                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.d(TAG, "ali pay msp:" + result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRun);
        payThread.start();
        return true;
    }

    /**
     * Unlike pay, starts no thread: it opens AliPayH5PayActivity at once, passing orderUrl (empty
     * if the key is missing) as the url extra.
     */
    public boolean h5Pay(String json) throws JSONException {
        if (json == null || json.length() <= 0) {
            return false;
        }
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        Log.d(TAG, "AliPay h5Pay:" + json);
        final String orderUrl = jsonObj.optString("orderUrl", "");

        Intent intent = new Intent(UnityPlayer.currentActivity, AliPayH5PayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url",orderUrl);
        intent.putExtras(bundle);
        UnityPlayer.currentActivity.startActivity(intent);

        return true;
    }

    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * constructs the bridge; that thread needs a looper when UnityInitAliPay runs.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayPayResult payResult = new AliPayPayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    Log.d(TAG, "支付宝支付回调");
                    Log.d(TAG, payResult.toString());
                    // Only "9000" counts as paid: 9000 sends "AliPayPaySucceed:" plus the result
                    // JSON, and any other status, including null, sends "AliPayPayFailed:" plus
                    // the same JSON.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        UnityPlayer.UnitySendMessage("AliPayChatBridge","OnAliPayPayCallBack","AliPayPaySucceed:"+payResult.toString());
                    }
                    else
                    {
                        UnityPlayer.UnitySendMessage("AliPayChatBridge","OnAliPayPayCallBack","AliPayPayFailed:"+payResult.toString());
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AliPayAuthResult authResult = new AliPayAuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    Log.d(TAG, "支付宝授权回调");
                    Log.d(TAG, authResult.toString());
                    // Auth needs both checks: status "9000" with result code "200" sends the auth
                    // code after "AliPayAuthSucceed:"; any other pair sends a bare denial.
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        UnityPlayer.UnitySendMessage("AliPayChatBridge","OnAliPayAuthCallBack","AliPayAuthSucceed:"+authResult.getAuthCode());
                    } else {
                        UnityPlayer.UnitySendMessage("AliPayChatBridge","OnAliPayAuthCallBack","AliPayAuthDenied");
                    }
                    break;
                }
                // Messages with any other what value are ignored.
                default:
                    break;
            }
        }

    };
}

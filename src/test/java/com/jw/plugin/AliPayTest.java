/*
 * Drives AliPayBridge the way Unity calls it, on the game that GameTest starts, and checks the
 * messages Unity receives. It covers calls before and after init, with and without an app that
 * resolves the alipays scheme. It also feeds hand-built SDK results straight into the bridge's
 * handler, and follows h5Pay through to the URL that AliPayH5PayActivity loads.
 */
package com.jw.plugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class AliPayTest extends GameTest {
    /**
     * Only the alipays startApp VIEW intent resolves to this entry, and that is enough for the
     * bridge to report Alipay as installed.
     */
    private void installAlipay() {
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "com.eg.android.AlipayGphone.Scheme";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
    }

    @Test
    public void authAndPayGoThroughTheSdk() throws Exception {
        // Before UnityInitAliPay, auth is refused outright, even for an empty request.
        assertFalse(AliPayBridge.UnityAuthAliPay("{}"));
        AliPayBridge.UnityInitAliPay("2021000", "secret");
        assertFalse(AliPayBridge.UnityCheckIsInstalledAliPay());
        assertTrue(AliPayBridge.UnityAuthAliPay("{\"authInfo\":\"apiname=com.alipay.account.auth\"}"));
        // With no Alipay app, auth is still accepted, but Unity at once gets AliPayAuthDenied on
        // the AliPayBridge object, with no idling needed; later replies go to AliPayChatBridge.
        assertEquals(Arrays.asList("AliPayBridge.OnAliPayAuthCallBack(AliPayAuthDenied)"), unity());

        installAlipay();
        assertTrue(AliPayBridge.UnityCheckIsInstalledAliPay());
        // The SDK turns away a second request within 3 s of the last one.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(AliPayBridge.UnityAuthAliPay("{\"authInfo\":\"apiname=com.alipay.account.auth\"}"));
        // The answer is not there right after the call, so await lets the looper and other threads
        // run until it shows up.
        await(() -> unity().contains("AliPayChatBridge.OnAliPayAuthCallBack(AliPayAuthDenied)"));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(AliPayBridge.UnityPayWithAliPay("{\"orderInfo\":\"app_id=2021000&biz_content=%7B%7D\"}"));
        // Only a prefix is checked: the failed pay result's JSON starts with resultStatus 4000 and
        // its other fields are left open.
        await(() -> logged("Unity", "AliPayChatBridge.OnAliPayPayCallBack(AliPayPayFailed:{\"resultStatus\":\"4000\""));

        // Null, empty and unparsable JSON are each refused by both the app pay entry and the h5
        // pay entry.
        for (String bad : new String[] {null, "", "{not json"}) {
            assertFalse(AliPayBridge.UnityPayWithAliPay(bad));
            assertFalse(AliPayBridge.GetBridge().h5Pay(bad));
        }
    }

    @Test
    public void resultsMapToUnityMessages() {
        AliPayBridge.UnityInitAliPay("2021000", "secret");
        // mHandler is the bridge's private handler; as the expected messages show, message what 2
        // carries an auth result and 1 a pay result.
        Handler sdkAnswers = ReflectionHelpers.getField(AliPayBridge.GetBridge(), "mHandler");
        sdkAnswers.sendMessage(Message.obtain(sdkAnswers, 2, result("9000", "success=true&result_code=200&auth_code=A1&user_id=U1")));
        // Quotes and braces around values are taken off, so auth_code={A2} comes through as A2.
        sdkAnswers.sendMessage(Message.obtain(sdkAnswers, 2, result("9000", "success=\"true\"&result_code=\"200\"&auth_code={A2}")));
        // Status 9000 with success=false is denied, and status 6001 with an empty result is denied
        // too.
        sdkAnswers.sendMessage(Message.obtain(sdkAnswers, 2, result("9000", "success=false&result_code=1005&auth_code=A3")));
        sdkAnswers.sendMessage(Message.obtain(sdkAnswers, 2, result("6001", "")));
        sdkAnswers.sendMessage(Message.obtain(sdkAnswers, 1, result("9000", "paid")));
        idle();
        // A successful pay sends the whole raw result map to Unity as JSON after AliPayPaySucceed.
        assertEquals(Arrays.asList(
                "AliPayChatBridge.OnAliPayAuthCallBack(AliPayAuthSucceed:A1)",
                "AliPayChatBridge.OnAliPayAuthCallBack(AliPayAuthSucceed:A2)",
                "AliPayChatBridge.OnAliPayAuthCallBack(AliPayAuthDenied)",
                "AliPayChatBridge.OnAliPayAuthCallBack(AliPayAuthDenied)",
                "AliPayChatBridge.OnAliPayPayCallBack(AliPayPaySucceed:{\"resultStatus\":\"9000\",\"memo\":\"\",\"result\":\"paid\"})"), unity());
    }

    private static Map<String, String> result(String status, String result) {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", status);
        raw.put("result", result);
        raw.put("memo", "");
        return raw;
    }

    @Test
    public void h5PayOpensThePayPage() throws Exception {
        AliPayBridge.UnityInitAliPay("2021000", "secret");
        // h5Pay reads the orderUrl field and starts an activity; that started intent is replayed
        // into AliPayH5PayActivity to see which URL it loads.
        assertTrue(AliPayBridge.GetBridge().h5Pay("{\"orderUrl\":\"https://pay.example/h5?o=1\"}"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        AliPayH5PayActivity page = Robolectric.buildActivity(AliPayH5PayActivity.class, intent).setup().get();
        assertEquals("https://pay.example/h5?o=1", AppTest.loadedUrl(page));
    }
}

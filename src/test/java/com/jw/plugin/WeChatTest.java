/*
 * Robolectric tests drive WeChatBridge's static Unity entry points and check both what is sent to
 * the WeChat app and what comes back to Unity. Each test first calls UnityInitWX, then
 * installWeChat registers a fake WeChat package in the shadow package manager. Outgoing requests
 * are read back from the next recorded activity start through sent() and rebuilt with the SDK's
 * request classes. Replies are fed in by respond(), which starts an entry activity and hands it a
 * response; the messages this produces are compared with the list that unity() returns.
 */
package com.jw.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.gartador.ghall.wxapi.WXEntryActivity;
import com.gartador.ghall.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WeChatTest extends GameTest {
    /**
     * Registers com.tencent.mm with a pay entry class in its metadata; until this runs,
     * UnityCheckIsInstalledWX returns false.
     */
    private void installWeChat() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // WeChat names its pay entry in its metadata.
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.Pay");
        // Installs only after the metadata is filled in, so the installed package carries it.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Takes the next activity start recorded on the shadow application; if nothing was started the
     * chained calls fail with NullPointerException rather than a clean assertion.
     */
    private Intent sent() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        return intent;
    }

    @Test
    public void requestsGoToWeChat() throws Exception {
        // Before UnityInitWX, auth is refused outright.
        assertFalse(WeChatBridge.UnityAuthWX(0));
        WeChatBridge.UnityInitWX("wx-app", "secret");
        assertFalse(WeChatBridge.UnityCheckIsInstalledWX());
        // Once initialised but without WeChat installed, auth still returns true but reports
        // WXAuthDenied to Unity instead of starting an activity.
        assertTrue(WeChatBridge.UnityAuthWX(0));
        assertEquals(Arrays.asList("WeChatBridge.OnWXAuthCallBack(WXAuthDenied)"), unity());

        installWeChat();
        assertTrue(WeChatBridge.UnityCheckIsInstalledWX());
        assertTrue(WeChatBridge.UnityAuthWX(0));
        assertEquals("snsapi_userinfo", new SendAuth.Req(sent().getExtras()).scope);

        // ContentType 1 is a text message, and Scene 1 passes straight through to req.scene.
        assertTrue(WeChatBridge.UnityShareToWX("{\"ContentType\":1,\"Text\":\"hi\",\"Scene\":1}"));
        SendMessageToWX.Req text = new SendMessageToWX.Req(sent().getExtras());
        assertEquals("hi", ((WXTextObject) text.message.mediaObject).text);
        assertEquals(1, text.scene);

        // ContentType 3 is a web page; no Scene is given here.
        assertTrue(WeChatBridge.UnityShareToWX("{\"ContentType\":3,\"Url\":\"https://g.example/\"}"));
        SendMessageToWX.Req page = new SendMessageToWX.Req(sent().getExtras());
        assertEquals("https://g.example/", ((WXWebpageObject) page.message.mediaObject).webpageUrl);

        // The JSON supplies the order fields, but appId comes from UnityInitWX, as the check below
        // shows.
        assertTrue(WeChatBridge.UnityPayWithWX("{\"prepay_id\":\"P1\",\"partner_id\":\"M1\",\"nonce\":\"n\",\"sign\":\"s\",\"timestamp\":\"1\",\"package\":\"Sign=WXPay\"}"));
        PayReq pay = new PayReq();
        pay.fromBundle(sent().getExtras());
        assertEquals("wx-app", pay.appId);
        assertEquals("P1", pay.prepayId);

        // WeChat takes mini program launches through its content provider.
        ProviderInfo authority = new ProviderInfo();
        authority.authority = "com.tencent.mm.sdk.comm.provider";
        // Registering the provider under this authority routes the bridge's query to it instead of
        // to WeChat.
        WeChatProvider provider = Robolectric.buildContentProvider(WeChatProvider.class).create(authority).get();
        assertTrue(WeChatBridge.UnityLaunchMiniProgram("{\"user_name\":\"gh_1\",\"path\":\"p\"}"));
        // Only a prefix is checked, so arguments after the 0 are not pinned; the recorded text is
        // the failure message.
        assertTrue(provider.asked, provider.asked.startsWith("launchWXMiniprogram[wx-app, gh_1, p, 0"));

        // The in-app browser's page shares through the same bridge.
        AppTest.browser(new Intent(app, BrowserActivity.class)).WebToShare("page");
        assertTrue(new SendMessageToWX.Req(sent().getExtras()).message.mediaObject instanceof WXWebpageObject);
    }

    @Test
    public void imageShareShrinksTheThumbnail() throws Exception {
        WeChatBridge.UnityInitWX("wx-app", "secret");
        installWeChat();
        // 300 x 3000 = 900,000 random pixels compress badly, giving a large PNG that forces the
        // thumbnail to shrink; seed 1 keeps every run identical.
        int[] pixels = new int[300 * 3000];
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256));
        }
        File image = File.createTempFile("shot", ".png");
        image.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(pixels, 300, 3000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(WeChatBridge.UnityShareToWX("{\"ContentType\":2,\"ImagePath\":\"" + image.getPath() + "\"}"));
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent().getExtras());
        // The thumbnail must fit in 32 x 1024 = 32,768 bytes.
        assertTrue(req.message.thumbData.length <= 32 * 1024);
    }

    @Test
    public void badArgumentsAnswerFalse() {
        WeChatBridge.UnityInitWX("wx-app", "secret");
        installWeChat();
        // Null, empty and malformed JSON must each make all three calls return false.
        for (String bad : new String[] {null, "", "{not json"}) {
            assertFalse(WeChatBridge.UnityShareToWX(bad));
            assertFalse(WeChatBridge.UnityPayWithWX(bad));
            assertFalse(WeChatBridge.UnityLaunchMiniProgram(bad));
        }
        // A path that does not exist and a missing ImagePath are both rejected.
        assertFalse(WeChatBridge.UnityShareToWX("{\"ContentType\":2,\"ImagePath\":\"/no/such.png\"}"));
        assertFalse(WeChatBridge.UnityShareToWX("{\"ContentType\":2}"));
        // None of the rejected calls may have started an activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void responsesReachUnity() {
        WeChatBridge.UnityInitWX("wx-app", "secret");
        installWeChat();
        WeChatBridge.UnityAuthWX(0);
        SendAuth.Resp auth = new SendAuth.Resp();
        // The response copies the state of the request just sent; the forged one carries a
        // different state.
        auth.state = new SendAuth.Req(sent().getExtras()).state;
        auth.code = "C1";
        SendAuth.Resp forged = new SendAuth.Resp();
        forged.state = "other";
        PayResp pay = new PayResp();
        pay.returnKey = "K";
        WXLaunchMiniProgram.Resp mini = new WXLaunchMiniProgram.Resp();
        mini.extMsg = "x";

        // Ten responses produce eight messages: the forged state produces none, and the last two
        // auth failures together produce a single WXAuthDenied. Pay ERR_AUTH_DENIED maps to
        // WXPayFailed.
        respond(WXEntryActivity.class, auth, BaseResp.ErrCode.ERR_OK);
        respond(WXEntryActivity.class, forged, BaseResp.ErrCode.ERR_OK);
        respond(WXPayEntryActivity.class, pay, BaseResp.ErrCode.ERR_OK);
        respond(WXPayEntryActivity.class, pay, BaseResp.ErrCode.ERR_USER_CANCEL);
        respond(WXPayEntryActivity.class, pay, BaseResp.ErrCode.ERR_AUTH_DENIED);
        respond(WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK);
        respond(WXEntryActivity.class, new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_USER_CANCEL);
        respond(WXEntryActivity.class, mini, BaseResp.ErrCode.ERR_AUTH_DENIED);
        respond(WXEntryActivity.class, auth, BaseResp.ErrCode.ERR_USER_CANCEL);
        respond(WXEntryActivity.class, auth, BaseResp.ErrCode.ERR_COMM);
        assertEquals(Arrays.asList(
                "WeChatBridge.OnWXAuthCallBack(WXAuthSucceed:C1)",
                "WeChatBridge.OnWXPayCallBack(WXPaySucceed:K)",
                "WeChatBridge.OnWXPayCallBack(WXPayCancel)",
                "WeChatBridge.OnWXPayCallBack(WXPayFailed)",
                "WeChatBridge.OnWXShareCallBack(WXShareSucceed)",
                "WeChatBridge.OnWXShareCallBack(WXShareCancel)",
                "WeChatBridge.OnWXLaunchMiniProgramCallBack(WXLaunchMiniProgramFailed:x)",
                "WeChatBridge.OnWXAuthCallBack(WXAuthDenied)"), unity());
    }

    /**
     * Fake WeChat content provider that only records the queries made to it and answers them with
     * a null cursor.
     */
    public static class WeChatProvider extends ContentProvider {
        /**
         * Grows with every query and starts empty, so a startsWith check sees the first query's
         * text.
         */
        String asked = "";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Records the last path segment followed by the selection arguments, for example
            // launchWXMiniprogram[wx-app, gh_1, p, 0, ...].
            asked += uri.getLastPathSegment() + Arrays.toString(args);
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** WeChat answers by starting the entry activity and handing it the response. */
    private static void respond(Class<? extends com.gartador.ghall.wxapi.WXEntryBaseActivity> entry, BaseResp resp, int errCode) {
        // The error code is set on the response object before delivery, so the same object can be
        // replayed with different codes.
        resp.errCode = errCode;
        // setup() runs the activity through create, start and resume before the response arrives.
        com.gartador.ghall.wxapi.WXEntryBaseActivity activity = Robolectric.buildActivity(entry).setup().get();
        activity.onResp(resp);
        // The entry activity must finish itself once it has handled the response.
        assertTrue(activity.isFinishing());
    }
}

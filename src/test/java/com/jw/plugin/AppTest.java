/*
 * Calls the bridges of the started game as Unity would and checks what happens on the Robolectric
 * device: what the start sets up, input gating, browser pages, battery, clipboard, assets and
 * storage, orientation, and other apps. Results are read from the Unity log tag through unity(),
 * from the intents the game or app started, and from the shadow web view and package manager.
 * loadedUrl is shared with AliPayTest, so a page built from a started intent can report the last
 * URL it loaded.
 */
package com.jw.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.gartador.ghall.R;
import com.jw.plugin.utils.X5WebView;
import com.tencent.smtt.sdk.QbSdk;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

public class AppTest extends GameTest {
    @Test
    public void startJoinsTheBridges() {
        // The custom application context, currentActivity, the cutout mode from NotchBridge,
        // location init and the X5 environment are all in place after the start alone.
        assertSame(app, APPAplication.getCustomApplicationContext());
        assertSame(game, UnityPlayer.currentActivity);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                game.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertTrue(LocationBridge.GetBridge().init);
        assertTrue(QbSdk.getIsInitX5Environment());
    }

    @Test
    public void inputReachesUnityOnlyWhileEnabled() {
        GameActivity.EnableInput(false);
        // With input off, each dispatch and touch handler still reports the event as handled, yet
        // nothing reaches Unity.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(game.dispatchTouchEvent(touch()));
        assertTrue(game.onTouchEvent(touch()));
        assertTrue(game.onGenericMotionEvent(touch()));
        assertEquals(Collections.emptyList(), unity());

        GameActivity.EnableInput(true);
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        game.onTouchEvent(touch());
        // With input on, one key and one touch give exactly two injectEvent lines, the key first.
        assertEquals(2, unity().size());
        assertTrue(unity().get(0).startsWith("injectEvent KeyEvent"));
        assertTrue(unity().get(1).startsWith("injectEvent MotionEvent"));
    }

    private static MotionEvent touch() {
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0);
    }

    @Test
    public void browserLoadsTheUrlOfEachCall() throws InterruptedException {
        // Unity calls from its own thread: both calls are made before the UI thread runs either.
        Thread unityThread = new Thread(() -> {
            SysCallBridge.UnityOpenUrl("https://a.example/", false, false);
            game.UnityShowWebView("https://b.example/", false);
        });
        unityThread.start();
        unityThread.join();
        idle();
        // The b page is the first started intent and the a page the second, the reverse of the
        // call order; each page loads its own call's URL.
        assertEquals("https://b.example/", loadedUrl(browser(shadowOf(game).getNextStartedActivity())));
        BrowserActivity browser = browser(shadowOf(game).getNextStartedActivity());
        assertEquals("https://a.example/", loadedUrl(browser));
        // BackToMain finishes the browser page.
        browser.BackToMain();
        assertTrue(browser.isFinishing());

        // With the second argument true, the URL goes out as a plain VIEW intent instead of a
        // browser page.
        game.UnityShowWebView("https://c.example/", true);
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://c.example/", view.getDataString());
    }

    static BrowserActivity browser(Intent intent) {
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    /** The URL that the X5WebView of a browser page loaded. */
    static String loadedUrl(Activity page) {
        // Browser pages hold the X5WebView inside webView1, while AliPayH5PayActivity sets it as
        // the whole content, so the content frame is the fallback parent.
        ViewGroup parent = page.findViewById(R.id.webView1);
        if (parent == null) {
            parent = page.findViewById(android.R.id.content);
        }
        // getView gives the system WebView behind the X5 view, and its shadow records the last URL
        // passed to loadUrl.
        return shadowOf((WebView) ((X5WebView) parent.getChildAt(0)).getView()).getLastLoadedUrl();
    }

    @Test
    public void batteryReportsChangesOnlyWhileListening() {
        // Start returns the percent from the sticky broadcast that startGame sent: level 80 of
        // scale 100.
        assertEquals(80, BatteryBridge.UnityStartBatteryListen());
        battery(55, BatteryManager.BATTERY_STATUS_DISCHARGING);
        // These events carry no level: the last percent stands.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle();
        assertTrue(BatteryBridge.UnityGetBatteryConnected());
        assertEquals(55, BatteryBridge.UnityGetBatteryPercent());
        // Each event gives one message: the level change reports 55, POWER_CONNECTED reports
        // Connected, and BATTERY_LOW carries no level and repeats 55.
        assertEquals(Arrays.asList("BatteryBridge.OnDeviceBatteryChanged(55)",
                "BatteryBridge.OnDeviceBatteryConnected(Connected)", "BatteryBridge.OnDeviceBatteryChanged(55)"), unity());

        BatteryBridge.UnityStopBatteryListen();
        ShadowLog.clear();
        // After stop, the percent still follows the sticky broadcast when asked, but no message
        // goes to Unity.
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(40, BatteryBridge.UnityGetBatteryPercent());
        assertEquals(Collections.emptyList(), unity());
    }

    @Test
    public void clipboardRoundTrip() {
        // An empty clipboard pastes as an empty string, not null.
        assertEquals("", ClipboardBridge.UnityPasteFromClipboard());
        ClipboardBridge.UnityCopyToClipboard("invite 42");
        assertEquals("invite 42", ClipboardBridge.UnityPasteFromClipboard());
    }

    @Test
    public void assetsAndStorage() {
        // level.txt is a test asset holding "level=1\n"; a missing asset gives false and null
        // rather than an exception.
        assertTrue(FileUtilBridge.UnityIsFileExistInStreamingAssets("level.txt"));
        assertFalse(FileUtilBridge.UnityIsFileExistInStreamingAssets("missing.txt"));
        assertArrayEquals("level=1\n".getBytes(StandardCharsets.UTF_8), FileUtilBridge.UnityReadFileInAssets("level.txt"));
        assertEquals(null, FileUtilBridge.UnityReadFileInAssets("missing.txt"));

        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 1000, 1000);
        // Free internal space is in MB: 1000 available blocks times the 4096-byte block size is
        // 4096000 bytes, divided by 1024 twice gives 3.90625.
        assertEquals(1000 * 4096 / 1024f / 1024f, FileUtilBridge.getAvailableInternalMemorySize(), 0.0001);
        // No stats are registered for external storage, so it reports 0.
        assertEquals(0f, FileUtilBridge.getAvailableExternalMemorySize(), 0);
    }

    @Test
    public void orientation() {
        // The game starts with orientation code 1.
        assertEquals(1, ScreenBridge.UnityGetScreenOri());
        // Codes 4 and 7 both request landscape and 2 requests portrait, with the second argument
        // false each time.
        ScreenBridge.UnityChangeScreenOri(4, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        ScreenBridge.UnityChangeScreenOri(7, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        ScreenBridge.UnityChangeScreenOri(2, false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
    }

    @Test
    public void otherApps() {
        ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
        // An uninstalled package is neither found nor launched, and an empty name counts as not
        // installed.
        assertFalse(SysCallBridge.UnityCheckIsInstalledApp(main.getPackageName()));
        assertFalse(SysCallBridge.UnityLaunchOtherApp(main.getPackageName()));
        assertFalse(SysCallBridge.UnityCheckIsInstalledApp(""));

        PackageInfo info = new PackageInfo();
        info.packageName = main.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        // The package gets an activity with a MAIN and LAUNCHER filter, and the launch starts
        // exactly that component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        assertTrue(SysCallBridge.UnityCheckIsInstalledApp(main.getPackageName()));
        assertTrue(SysCallBridge.UnityLaunchOtherApp(main.getPackageName()));
        assertEquals(main, shadowOf(game).getNextStartedActivity().getComponent());

        // A scheme with no resolving activity is refused; once a resolver is registered, a VIEW
        // intent goes out with the URI as its data.
        assertFalse(SysCallBridge.UnityLaunch3rdAppByScheme("othergame://room/7"));
        Intent scheme = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("othergame://room/7"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = main.getPackageName();
        handler.activityInfo.name = main.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(scheme, handler);
        assertTrue(SysCallBridge.UnityLaunch3rdAppByScheme("othergame://room/7"));
        assertEquals("othergame://room/7", shadowOf(game).getNextStartedActivity().getDataString());
    }
}

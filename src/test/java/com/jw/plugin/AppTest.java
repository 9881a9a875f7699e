package com.jw.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.jw.plugin.utils.X5WebView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppTest extends GameTest {
    @Test
    public void startJoinsTheBridges() {
        assertSame(app, APPAplication.getCustomApplicationContext());
        assertSame(game, UnityPlayer.currentActivity);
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
        assertEquals("https://b.example/", loadedUrl(shadowOf(game).getNextStartedActivity()));
        assertEquals("https://a.example/", loadedUrl(shadowOf(game).getNextStartedActivity()));
    }

    private static String loadedUrl(Intent intent) {
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        X5WebView x5 = (X5WebView) ((android.view.ViewGroup) browser.findViewById(com.gartador.ghall.R.id.webView1)).getChildAt(0);
        return shadowOf((WebView) x5.getView()).getLastLoadedUrl();
    }
}

/*
 * Unity player activity that hands itself and the application to NotchBridge and LocationBridge on
 * create, refreshes location on start, and forwards pause and resume to BatteryBridge and
 * NetEnvBridge. One static flag, set through EnableInput, gates every overridden key, touch,
 * generic-motion, trackball, shortcut and accessibility handler. While the flag is false, each of
 * these returns true, so the event counts as consumed and is not passed on. It also opens a URL
 * either in an external viewer or in BrowserActivity.
 */
package com.jw.plugin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;

import com.unity3d.player.UnityPlayerActivity;

public class GameActivity extends UnityPlayerActivity
{
    /**
     * Static, so one value is shared by every instance of the activity and survives the activity
     * being recreated within the same process.
     */
    public static boolean g_EnableInput = true;
    public static void EnableInput(boolean enable)
    {
        g_EnableInput = enable;
        Log.i("JWPlugin", "java EnableInput " + g_EnableInput);
    }
    public GameActivity()
    {
        Log.i("JWPlugin", "GameActivity constructor");
    }



    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        Log.i("JWPlugin", "GameActivity onCreate");

        NotchBridge.GetBridge().onGameActivityCreate(getApplication(), this);
        // LocationBridge must be set up here, before onStart, because its onGameActivityStart and
        // start requests read the context stored by onGameActivityCreate.
        LocationBridge.GetBridge().onGameActivityCreate(getApplication(), this);
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy();
    }

    @Override
    protected void onStart ()
    {
        super.onStart();
        Log.i("JWPlugin", "GameActivity onStart");
        // onStart runs after onCreate and on every return to the foreground, so the provider
        // choice and cached position are refreshed each time.
        LocationBridge.GetBridge().onGameActivityStart();
    }

    @Override
    protected void onRestart ()
    {
        super.onRestart();
        Log.i("JWPlugin", "GameActivity onRestart");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        BatteryBridge.GetBridge().onGameActivityPause();
        NetEnvBridge.GetBridge().onGameActivityPause();
        Log.i("JWPlugin", "GameActivity onPause");
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        BatteryBridge.GetBridge().onGameActivityResume();
        NetEnvBridge.GetBridge().onGameActivityResume();
        Log.i("JWPlugin", "GameActivity onResume");
    }

    @Override
    protected void onActivityResult(int reqcode, int result, Intent intent) {
        Log.i("JWPlugin", "onActivityResult:" + Integer.toString(result));
        super.onActivityResult(reqcode, result, intent);
    }

    @Override
    protected void onNewIntent(Intent intent){
        Log.i("JWPlugin", "onNewIntent Begin");
        super.onNewIntent(intent);
        Log.i("JWPlugin", "onNewIntent End");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // When input is disabled, the key is reported as handled and neither Unity nor the default
        // activity handling receives it.
        if (g_EnableInput)
        {
            Log.i("JWPlugin", "JWPlugin  | onKeyUp --> " + event.getAction());
            // mUnityPlayer is inherited from UnityPlayerActivity. Its injectEvent result is
            // returned as whether the key was handled.
            return mUnityPlayer.injectEvent(event);
        }

        Log.i("JWPlugin", "JWPlugin  | onKeyUp -->");
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (g_EnableInput)
        {
            Log.i("JWPlugin", "JWPlugin  | onKeyDown --> " + event.getAction());
            return mUnityPlayer.injectEvent(event);
        }

        Log.i("JWPlugin", "JWPlugin  | onKeyDown -->");
        return true;
    }

    @Override
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
    {
        if (g_EnableInput)
        {
            Log.i("JWPlugin", "JWPlugin  | onKeyMultiple --> " + event.getAction());
            return mUnityPlayer.injectEvent(event);
        }

        Log.i("JWPlugin", "JWPlugin  | onKeyMultiple -->");
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (g_EnableInput)
        {
            return mUnityPlayer.injectEvent(event);
        }
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (g_EnableInput)
        {
            return mUnityPlayer.injectEvent(event);
        }
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The dispatch overrides run before any view sees the event. Returning true here stops it
        // before the Unity player or any other view is reached.
        if (g_EnableInput) {
            return super.dispatchTouchEvent(event);
        }
        return true;
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (g_EnableInput) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (g_EnableInput) {
            return super.dispatchGenericMotionEvent(event);
        }
        return true;
    }
    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        if (g_EnableInput) {
            return super.dispatchKeyShortcutEvent(event);
        }
        return true;
    }
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        if (g_EnableInput) {
            return super.dispatchPopulateAccessibilityEvent(event);
        }
        return true;
    }
    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        if (g_EnableInput) {
            return super.dispatchTrackballEvent(event);
        }
        return true;
    }

    public void UnityShowWebView(final String url, boolean system){
        // With system true, the URL goes to whatever app handles ACTION_VIEW. Otherwise
        // BrowserActivity is started on the UI thread with no transition animation, and receives
        // the URL in the "urlinfo" extra.
        if (system) {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(GameActivity.this, BrowserActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.putExtra("urlinfo",  url);
                    startActivity(intent);
                }
            });
        }
    }

}

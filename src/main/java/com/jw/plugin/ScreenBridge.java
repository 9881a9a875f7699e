/*
 * Static Unity calls that read and set screen orientation on Unity's current activity, with codes
 * 1 and 2 meaning portrait and 3 and 4 meaning landscape. The singleton and its lifecycle hooks
 * hold no state and have empty bodies.
 */
package com.jw.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class ScreenBridge {
    private static ScreenBridge sBridge = null;

    public static int UnityGetScreenOri(){
        Log.i("JWPlugin", "UnityGetScreenOri:" );
        // Any orientation other than portrait, including square or undefined, reports 3.
        if (UnityPlayer.currentActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

            return 1;
        }else {
            return 3;
        }
    }


    public static void UnityChangeScreenOri(int scrennOri, boolean animation){
        Log.i("JWPlugin", "UnityChangeScreenOri:" + scrennOri + "--" + animation);
        // Codes 1 and 2 both request plain portrait, and 3 and 4 plain landscape, so the direction
        // within each pair is lost. Other codes are ignored, and the animation flag is only
        // logged.
        switch (scrennOri){
                case 1:
                case 2:
               // 竖屏
               Log.i("JWPlugin", "UnityChangeScreenOri:1");
                UnityPlayer.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
                case 3:
                case 4:
                // 横屏
                Log.i("JWPlugin", "UnityChangeScreenOri:3");
                UnityPlayer.currentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
                default: break;
        }
    }
    public static ScreenBridge GetBridge() {
        if(sBridge == null)
            sBridge = new ScreenBridge();
        return sBridge;
    }

    private ScreenBridge()
    {
    }

    public void onGameActivityCreate(Context unityContext, Activity unityActivity) {

    }

    public void onGameActivityPause() {
    }

    public void onGameActivityResume() {
    }
    
}

/*
 * The static Unity entry point only logs a line and returns true without using its arguments. The
 * singleton's hooks and startChat have empty bodies.
 */
package com.jw.plugin;

import android.content.Context;
import android.util.Log;

public class SobotBridge {
    private static SobotBridge sBridge = null;
    public final static String AppKey = "YOUR_SOBOT_APP_KEY";

    public static boolean UnityStartSobotChat(String cid, String companyName){
        Log.i("JWPlugin", "UnityStartSobotChat:" );
        return true;
    }

    /**
     * Lazily creates the only instance; none of the shown methods keep state in it.
     */
    public static SobotBridge GetBridge() {
        if(sBridge == null)
            sBridge = new SobotBridge();
        return sBridge;
    }

    private SobotBridge()
    {
    }

    public void onAppCreate(Context unityContext) {

    }

    public void onGameActivityPause() {

    }

    public void onGameActivityResume() {

    }

    public void startChat(String cid, String companyName) {
    }
}

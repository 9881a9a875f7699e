/*
 * Keeps one lazily created NetEnvBridge, handed out by GetBridge, whose pause and resume hooks do
 * nothing.
 */
package com.jw.plugin;

public class NetEnvBridge {
    private static NetEnvBridge sBridge = null;

    public static NetEnvBridge GetBridge() {
        if (sBridge == null) {
            sBridge = new NetEnvBridge();
        }
        return sBridge;
    }

    private NetEnvBridge()
    {
    }

    public void onGameActivityPause() {
    }

    public void onGameActivityResume() {
    }
}

/*
 * Keeps one lazily created NotchBridge through GetBridge; its create hook lets the activity's
 * window lay out into the display cutout.
 */
package com.jw.plugin;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.view.WindowManager;

public class NotchBridge {
    private static NotchBridge sBridge = null;

    public static NotchBridge GetBridge() {
        if (sBridge == null) {
            sBridge = new NotchBridge();
        }
        return sBridge;
    }

    private NotchBridge()
    {
    }

    /**
     * From API 28 the game's window lays out into the display cutout on the short edges.
     */
    public void onGameActivityCreate(Application application, Activity activity) {
        // The cutout mode field exists only from API 28, so older devices keep their default
        // layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // Setting the attributes back makes the window apply the changed mode.
            activity.getWindow().setAttributes(lp);
        }
    }
}

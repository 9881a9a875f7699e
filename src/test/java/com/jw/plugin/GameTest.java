package com.jw.plugin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Starts the real app and its GameActivity as Android does, for tests that call it as Unity does. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected Application app;
    protected GameActivity game;

    @Before
    public void startGame() {
        // Bridges keep static state from one test's app to the next.
        for (Class<?> c : new Class<?>[] {LocationBridge.class, WeChatBridge.class, AliPayBridge.class}) {
            ReflectionHelpers.setStaticField(c, "sBridge", null);
        }
        GameActivity.EnableInput(true);
        app = RuntimeEnvironment.getApplication();
        // A device always holds the sticky battery broadcast.
        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle();
        // The start asks for the location permission; tests look at what is started after it.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    protected void battery(int level, int status) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        idle();
    }

    /** Lets the main looper and the worker threads run until the condition holds, for at most 10 s. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    protected static boolean logged(String tag, String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** What Unity received through UnitySendMessage and injectEvent. */
    protected static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}

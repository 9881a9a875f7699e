// The example host: it does Unity's part for the plug-in, with Robolectric as the Android device.
// It starts the real app and GameActivity, then makes each call of a calls file as Unity's
// AndroidJavaClass.CallStatic does, and prints the call, what it returned and what Unity received.
//   mvn -B -q test -Dtest=UnityHost -Dunity.calls=examples/calls.txt
// A calls file has one call a line, its fields split by '|': the class's simple name in
// com.jw.plugin, the method's name, then its arguments (String, int or boolean; null for none).
// A method that is not static is called on GetBridge(), or on the activity of its class.

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Environment;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.jw.plugin.GameActivity;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The device: its identifiers, a battery, a location fix that the game may read, 2 GB free
        // and WeChat.
        MdidSdkHelper.setDeviceIds("oaid-3f2a", "vaid-77c1", "aaid-0b9e");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 76).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 19, 1 << 19);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);

        Robolectric.buildActivity(GameActivity.class).setup();
        runForAWhile();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("unity.calls")), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|", -1);
            for (int i = 0; i < fields.length; i++) {
                fields[i] = fields[i].trim();
            }
            int seen = ShadowLog.getLogsForTag(UnityPlayer.TAG).size();
            System.out.println("> " + line);
            try {
                System.out.println("  returns " + show(call(fields)));
            } catch (InvocationTargetException e) {
                System.out.println("  throws " + e.getCause());
            } catch (Exception e) {
                System.out.println("  can't call: " + e);
            }
            runForAWhile();
            List<ShadowLog.LogItem> messages = ShadowLog.getLogsForTag(UnityPlayer.TAG);
            for (ShadowLog.LogItem message : messages.subList(seen, messages.size())) {
                System.out.println("  Unity gets " + message.msg);
            }
        }
    }

    /** Lets the main looper and the worker threads that a call started run for a second. */
    private static void runForAWhile() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    private static Object call(String[] fields) throws Exception {
        Class<?> type = Class.forName("com.jw.plugin." + fields[0]);
        for (Method method : type.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(fields[1]) || types.length != fields.length - 2) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < args.length; i++) {
                String value = fields[i + 2];
                args[i] = types[i] == int.class ? Integer.valueOf(value)
                        : types[i] == boolean.class ? Boolean.valueOf(value)
                        : value.equals("null") ? null : value;
            }
            Object target = Modifier.isStatic(method.getModifiers()) ? null
                    : type.isInstance(UnityPlayer.currentActivity) ? UnityPlayer.currentActivity
                    : type.getMethod("GetBridge").invoke(null);
            return method.invoke(target, args);
        }
        throw new NoSuchMethodException(fields[0] + "." + fields[1] + " with " + (fields.length - 2) + " arguments");
    }

    private static String show(Object value) {
        if (value instanceof byte[]) {
            return ((byte[]) value).length + " bytes \"" + new String((byte[]) value, StandardCharsets.UTF_8) + "\"";
        }
        return value instanceof String ? "\"" + value + "\"" : String.valueOf(value);
    }
}

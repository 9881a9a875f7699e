/*
 * Checks when LocationBridge asks the location manager for updates and when a fix reaches Unity as
 * an OnNativeLocation message. Each test grants or withholds a permission and sets a cached fix or
 * the allowed providers. It then calls startGame again so the game starts over with that state,
 * since GameTest clears the bridge's static instance first. A shadow Geocoder covers address
 * lookups that find nothing or fail.
 */
package com.jw.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;

public class LocationTest extends GameTest {
    /**
     * Every fix is built by fix() with these coordinates, so every test waits for this same
     * message.
     */
    private static final String FIX = "LocationBridge.OnNativeLocation({\"latitude\":30.5,\"longitude\":114.25})";

    private ShadowLocationManager locationManager() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(String provider) {
        Location location = new Location(provider);
        location.setLatitude(30.5);
        location.setLongitude(114.25);
        return location;
    }

    @Test
    public void cachedFixReachesUnity() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER));
        // startGame runs again after the permission and cached fix are set, so the restarted game
        // sees them.
        startGame();
        LocationBridge.UnityStartLocation(1);
        // Only the cached fix exists, and await polls until its message arrives.
        await(() -> unity().contains(FIX));
    }

    /** A geocoder without a backend: it finds nothing, or fails once down is set. */
    @Implements(Geocoder.class)
    public static class NoGeocoder {
        /**
         * Robolectric makes the shadow instances itself, so the switch is static and is set before
         * each restart.
         */
        static boolean down;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (down) {
                throw new IOException("service not available");
            }
            // Null stands for no address found.
            return null;
        }
    }

    @Test
    @Config(shadows = NoGeocoder.class)
    public void fixReachesUnityWithoutAGeocoder() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER));
        // The fix must reach Unity both when the lookup finds nothing and when it throws.
        for (boolean down : new boolean[] {false, true}) {
            NoGeocoder.down = down;
            startGame();
            // Clearing the log stops the first round's message from satisfying the second round's
            // await.
            ShadowLog.clear();
            LocationBridge.UnityStartLocation(6);
            await(() -> unity().contains(FIX));
        }
    }

    @Test
    public void enabledProvidersPickTheOneAsked() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Each case gives the allowed providers and the one provider expected to get a request, or
        // null for none: gps and network together pick network, and passive alone picks neither.
        String[][] cases = {{"gps", "gps"}, {"network", "network"}, {"gps,network", "network"}, {"passive", null}};
        for (String[] c : cases) {
            Settings.Secure.putString(app.getContentResolver(), LocationBridge.LOCATION_PROVIDERS_ALLOWED, c[0]);
            startGame();
            LocationBridge.UnityStartLocation(2);
            for (String provider : new String[] {"gps", "network"}) {
                // The allowed providers string is the assertion message, so a failure shows which
                // case broke.
                assertEquals(c[0], provider.equals(c[1]), !locationManager().getLocationRequests(provider).isEmpty());
            }
            // Stopping ends this round's requests before the next case restarts the game.
            LocationBridge.UnityStopLocation();
        }
    }

    @Test
    public void laterFixAnswersTheOpenRequestUntilStopped() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Settings.Secure.putString(app.getContentResolver(), LocationBridge.LOCATION_PROVIDERS_ALLOWED, "network");
        startGame();
        LocationBridge.UnityStartLocation(3);
        // A fix arriving after stop is not passed on, even after idling and a pause for other
        // threads.
        LocationBridge.UnityStopLocation();
        locationManager().simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        idle();
        Thread.sleep(300);
        assertEquals(Collections.emptyList(), unity());

        // Once started again, a new network fix answers the open request.
        LocationBridge.UnityStartLocation(4);
        locationManager().simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        await(() -> unity().contains(FIX));
    }

    @Test
    public void withoutPermissionNothingIsAsked() throws InterruptedException {
        // With no location permission, no request is made and even the cached fix is not sent.
        locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER));
        startGame();
        LocationBridge.UnityStartLocation(5);
        Thread.sleep(300);
        idle();
        assertTrue(locationManager().getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertEquals(Collections.emptyList(), unity());
    }
}

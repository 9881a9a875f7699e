/*
 * Checks how SysCallBridge reports device identifiers, the IMEI and the promotion channel.
 * deviceIds builds a new bridge that reads the ids MdidSdkHelper is set to hand out, phoneImei
 * gives the device an IMEI and the phone permission, and installApkWithChannel points the app at a
 * copied APK that carries a channel. For the huawei channel, the IMEI falls back from the phone
 * IMEI to the OAID, then to the Android id, and then to "error".
 */
package com.jw.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.mcxiaoke.packer.common.PackerCommon;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class DeviceIdsTest extends GameTest {
    /** The device's identifier service answers a new bridge, as it answers the app's start. */
    private static void deviceIds(String oaid, String vaid, String aaid) {
        MdidSdkHelper.setDeviceIds(oaid, vaid, aaid);
        // Clearing sBridge makes GetBridge build a new bridge, which asks for the ids again.
        ReflectionHelpers.setStaticField(SysCallBridge.class, "sBridge", null);
        SysCallBridge.GetBridge();
        // The ids arrive later on the main looper, so right after creation the OAID is still empty
        // until idle delivers them.
        assertEquals("", SysCallBridge.UnityGetOAID());
        idle();
    }

    @Test
    public void idsFromTheDeviceService() {
        deviceIds("OA-1", "VA-1", "AA-1");
        assertEquals("OA-1", SysCallBridge.UnityGetOAID());
        assertEquals("VA-1", SysCallBridge.UnityGetVAID());
        assertEquals("AA-1", SysCallBridge.UnityGetAAID());
    }

    @Test
    public void imeiFallsBackToOaidThenAndroidIdThenError() {
        deviceIds(null, null, null);
        assertFalse(SysCallBridge.IsCanGetIMEI());
        assertEquals("error", SysCallBridge.UnityGetIMEI());

        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-7");
        // With no OAID, an Android id set afterwards is picked up on the next call without a new
        // bridge.
        assertEquals("android-7", SysCallBridge.UnityGetIMEI());

        deviceIds("OA-2", null, null);
        // Once an OAID is present, it is preferred over the Android id that is still set.
        assertEquals("OA-2", SysCallBridge.UnityGetIMEI());

        phoneImei("IMEI-9");
        // With the phone permission and a device id, IsCanGetIMEI turns true and the phone IMEI
        // wins over the OAID.
        assertTrue(SysCallBridge.IsCanGetIMEI());
        assertEquals("IMEI-9", SysCallBridge.UnityGetIMEI());
    }

    @Test
    public void channelOfTheApkPicksTheImeiPlan() throws Exception {
        deviceIds("OA-3", null, null);
        phoneImei("IMEI-3");
        installApkWithChannel("huawei");
        assertEquals("huawei", SysCallBridge.UnityGetPromotionChannelID());
        assertEquals("IMEI-3", SysCallBridge.UnityGetIMEI());

        // Plan B reads the OAID from API 29 on.
        installApkWithChannel("XIANWAN");
        assertEquals("XIANWAN", SysCallBridge.UnityGetPromotionChannelID());
        assertEquals("OA-3", SysCallBridge.UnityGetIMEI());
    }

    private void phoneImei(String imei) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(imei);
    }

    /** A v2-signed APK with the channel that packer-ng writes into its signing block. */
    private void installApkWithChannel(String channel) throws Exception {
        File apk = File.createTempFile("game", ".apk");
        apk.deleteOnExit();
        try (InputStream in = getClass().getResourceAsStream("/game.apk")) {
            // The copy is needed because createTempFile has already made an empty file;
            // REPLACE_EXISTING lets the resource overwrite it, and the channel is written only
            // into the copy.
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PackerCommon.writeChannel(apk, channel);
        // Pointing sourceDir at the copy makes the bridge read the channel from it, and the second
        // install shows this is reread without a new bridge.
        app.getApplicationInfo().sourceDir = apk.getPath();
    }
}

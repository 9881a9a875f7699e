// Stand-in for the MSA device-identifier SDK, which is not served. It plays the device's identifier
// service: InitSdk answers later on the main thread through OnSupport with the identifiers that
// setDeviceIds has given the device by then; with none given the device does not support them.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {
    private static String oaid;
    private static String vaid;
    private static String aaid;

    /** The device's identifiers; only a test or the example sets them. */
    public static void setDeviceIds(String oaid, String vaid, String aaid) {
        MdidSdkHelper.oaid = oaid;
        MdidSdkHelper.vaid = vaid;
        MdidSdkHelper.aaid = aaid;
    }

    public static int InitSdk(Context context, boolean isLog, final IIdentifierListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                final String o = oaid, v = vaid, a = aaid;
                listener.OnSupport(o != null, new IdSupplier() {
                    public String getOAID() { return o; }
                    public String getVAID() { return v; }
                    public String getAAID() { return a; }
                });
            }
        });
        return 0;
    }
}

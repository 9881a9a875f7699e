// Stand-in for the MSA device-identifier SDK's loader, which is not served: the stand-in SDK needs
// no native library, so there is nothing to load.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static void InitEntry(Context context) {
    }
}

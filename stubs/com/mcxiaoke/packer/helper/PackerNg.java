// Stand-in for packer-ng's v2 helper, which is not served: it reads the channel of the installed
// APK with packer-ng common, which is.
package com.mcxiaoke.packer.helper;

import android.content.Context;

import com.mcxiaoke.packer.common.PackerCommon;

import java.io.File;

public class PackerNg {
    /** The channel written into the installed APK, or null when it has none or can't be read. */
    public static String getChannel(Context context) {
        try {
            return PackerCommon.readChannel(new File(context.getApplicationInfo().sourceDir));
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Static helpers for Unity that report free space, in megabytes, for the data and external storage
 * directories, and that test for or read files packaged in the app's assets. Storage figures flow
 * from a path to a StatFs to calculateSizeInMB. A StatFs that cannot be built becomes null and
 * then 0. The singleton and its pause and resume hooks hold no state and have empty bodies.
 */
package com.jw.plugin;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.unity3d.player.UnityPlayer;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtilBridge {
    private static FileUtilBridge sBridge = null;

    /**
     * StatFs throws for a path it cannot stat; that is caught here and turned into null.
     */
    public static StatFs getStatFs(String PATH) {
        try {
            return new StatFs(PATH);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getExternalMemoryPath() {
        File path = Environment.getExternalStorageDirectory();
        return path.getPath();
    }

    public static String getInternalMemoryPath() {
        File path = Environment.getDataDirectory();
        return path.getPath();
    }

    public static float getAvailableInternalMemorySize() {
        return calculateSizeInMB(getStatFs(getInternalMemoryPath()));
    }

    public static float getAvailableExternalMemorySize() {
        return calculateSizeInMB(getStatFs(getExternalMemoryPath()));
    }

    public static float calculateSizeInMB(StatFs stats) {
        if (stats != null) {
            // The block size is converted to megabytes first, so the multiply happens in float and
            // cannot overflow int. For example, 250000 blocks of 4096 bytes gives 250000 ×
            // 0.00390625 = 976.5625 MB.
            return (stats.getAvailableBlocks() * ((float) stats.getBlockSize() / 1024 / 1024));
        } else
            return 0;
    }

    /**
     * Opening the asset is the existence test. Any exception, such as a missing file, yields
     * false, and a stream that did open is closed in finally.
     */
    public static boolean UnityIsFileExistInStreamingAssets(String fileName)
    {
        InputStream in = null;
        try {
            AssetManager asset = UnityPlayer.currentActivity.getResources().getAssets();
            in = asset.open(fileName);
            return true;

        } catch(Exception ex) {
           
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    public static byte[] UnityReadFileInAssets(String fileName)
    {
        try {
            InputStream in = UnityPlayer.currentActivity.getResources().getAssets().open(fileName);
            // available() is taken as the asset's full length, and readFully either fills exactly
            // that many bytes or throws. Any exception ends in null.
            byte[] buffer = new byte[in.available()];
            new DataInputStream(in).readFully(buffer);
            in.close();

            return buffer;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static FileUtilBridge GetBridge() {
        if (sBridge == null) {
            sBridge = new FileUtilBridge();
        }
        return sBridge;
    }

    private FileUtilBridge()
    {
    }

    public void onGameActivityPause() {
    }

    public void onGameActivityResume() {
    }
}

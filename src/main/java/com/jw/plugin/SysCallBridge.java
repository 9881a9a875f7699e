/*
 * Gives Unity script code static Android calls for checking and launching installed apps, opening
 * URLs and URI schemes, reading the promotion channel and producing a device identifier. One
 * instance, made by CreateBridge or lazily by GetBridge, starts a MiitHelper lookup in its
 * constructor and receives the resulting id map through OnIdsAvalid. The OAID, AAID and VAID
 * getters read that map through the static sBridge, so a bridge must exist before they run, and
 * they return empty strings while the map is still null. UnityGetIMEI chains its sources in order:
 * a telephony lookup chosen by channel, then the OAID, then the Android ID setting, then the
 * literal error.
 */
package com.jw.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.mcxiaoke.packer.helper.PackerNg;
import com.unity3d.player.UnityPlayer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SysCallBridge implements MiitHelper.AppIdsUpdater {
    private static SysCallBridge sBridge = null;
    private MiitHelper _miitHelper = null;
    /**
     * Null until OnIdsAvalid supplies a map; each assignment replaces the whole map, so the
     * getters always see the latest delivery.
     */
    private Map<String, String> _deviceIdsMap = null;
    /**
     * Channel names for which UnityGetIMEI uses GetIMEIPlanB instead of GetIMEIPlanA; the set is
     * static, so the constructor clears it before refilling and a second construction leaves the
     * same six entries.
     */
    private static  HashSet<String> _GetIMEI_PlanBSet = new HashSet<String>();

    private SysCallBridge(Context context) {
        // The id lookup starts before the constructor returns, with this object registered as the
        // receiver of OnIdsAvalid.
        _miitHelper = new MiitHelper(this);
        _miitHelper.getDeviceIds(context);

        _GetIMEI_PlanBSet.clear();
        _GetIMEI_PlanBSet.add("add_XQ_jw");
        _GetIMEI_PlanBSet.add("XIANWAN");
        _GetIMEI_PlanBSet.add("add_PCDD_jw");
        _GetIMEI_PlanBSet.add("add_XW_jw");
        _GetIMEI_PlanBSet.add("add_QWXQ_jw");
        _GetIMEI_PlanBSet.add("add_ZK_jw");
    }

    /**
     * Only the first call creates the bridge; later calls keep that instance and ignore their
     * context.
     */
    public static void CreateBridge(Context context) {
        if (sBridge ==  null) {
            sBridge = new SysCallBridge(context);
        }
    }

    /**
     * Falls back to the current Unity activity's application context when CreateBridge was never
     * called, so an activity must already exist at that point.
     */
    public static SysCallBridge GetBridge() {
        if(sBridge == null) {
            sBridge = new SysCallBridge(UnityPlayer.currentActivity.getApplicationContext());
        }

        return sBridge;
    }

    public void onGameActivityPause()
    {
    }

    public void onGameActivityResume()
    {
    }

    /**
     * Null or empty names return false without a lookup; an unknown package makes getPackageInfo
     * throw NameNotFoundException, which leaves pkgInfo null and yields false.
     */
    public static boolean UnityCheckIsInstalledApp(String strPackageName) {
        Log.i("JWPlugin", "UnityCheckIsInstalledApp:");
        if (strPackageName != null && strPackageName.length() > 0)
        {
            Log.i("JWPlugin", "UnityCheckIsInstalledApp:" + strPackageName);
            GameActivity currActivity = (GameActivity)UnityPlayer.currentActivity;
            PackageInfo pkgInfo = null;

            try {
                pkgInfo = currActivity.getPackageManager().getPackageInfo(strPackageName, 0);
            } catch (PackageManager.NameNotFoundException e) {

            }

            return (pkgInfo != null);
        }

        return false;
    }

    /**
     * Returns false for a null or empty name and when the package manager has no launch intent for
     * the package; otherwise starts that intent from the current GameActivity.
     */
    public static boolean UnityLaunchOtherApp(String strPackageName)
    {
        Log.i("JWPlugin", "UnityLaunchOtherApp:" + strPackageName);
        if (strPackageName != null && strPackageName.length() > 0)
        {
            GameActivity activity = (GameActivity)UnityPlayer.currentActivity;
            PackageManager pm = activity.getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(strPackageName);
            if (intent != null)
            {
                // The launch intent still names its component, so clearing the package leaves the
                // target activity unchanged.
                intent.setPackage(null);
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * The current Unity activity must be a GameActivity for the cast to succeed; the web view it
     * opens is its own concern.
     */
    public static boolean UnityOpenUrl(String url, boolean immerse, boolean real_screen_size) {
        Log.i("JWPlugin", "UnityOpenUrl:" + url);
        GameActivity activity = (GameActivity) UnityPlayer.currentActivity;
        activity.UnityShowWebView(url, immerse);

        return false;
    }

    /**
     * The VIEW intent is started only when at least one activity resolves it, so an unhandled
     * scheme returns false instead of making startActivity throw ActivityNotFoundException.
     */
    public static boolean UnityLaunch3rdAppByScheme(String schemeName)
    {
        PackageManager mng = UnityPlayer.currentActivity.getApplicationContext().getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeName));
        List<ResolveInfo> activities = mng.queryIntentActivities(browserIntent, PackageManager.GET_RESOLVED_FILTER);
        if (activities != null && activities.size()    > 0)
        {
            UnityPlayer.currentActivity.startActivity(browserIntent);

            return true;
        }

        return false;
    }

    /**
     * Applies the same resolution test as UnityLaunch3rdAppByScheme without starting anything.
     */
    private static boolean IsValidScheme(String scheme) {
        PackageManager mng = UnityPlayer.currentActivity.getApplicationContext().getPackageManager();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(scheme));
        List<ResolveInfo> activities = mng.queryIntentActivities(browserIntent, PackageManager.GET_RESOLVED_FILTER);
        if (activities != null && activities.size()	> 0)
        {
            return true;
        }

        return false;
    }

    public static boolean IsCanGetIMEI() {
        return ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Example: for a channel outside the plan B set with READ_PHONE_STATE denied, GetIMEIPlanA
     * returns the empty string, so the OAID is tried next, then the Android ID; only when all
     * three are null or empty does the method return error.
     */
    public static String UnityGetIMEI() {
        Log.i("JWPlugin", "UnityGetIMEI:");

        String strIMEI = "";

        // A channel missing from _GetIMEI_PlanBSet, including a null channel, selects plan A,
        // because the HashSet holds no null element.
        String strCurrChannel = GetChannel();
        try {
            if(_GetIMEI_PlanBSet.contains(strCurrChannel)) {
                strIMEI = GetIMEIPlanB();
            } else {
                strIMEI = GetIMEIPlanA();
            }

        } catch (Exception e) {
            // Any exception from either plan is treated like an empty result, so the later
            // fallbacks still run.
            e.printStackTrace();
            strIMEI = "";
        }

        if(strIMEI == null || strIMEI.isEmpty()) {
            strIMEI = UnityGetOAID();
        }

        if(strIMEI == null || strIMEI.isEmpty()) {
            strIMEI = Settings.System.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        if(strIMEI == null || strIMEI.isEmpty()) {
            strIMEI = "error";
        }

        Log.i("JWPlugin", strIMEI);
        return strIMEI;
    }

    /**
     * Yields the telephony device id only when READ_PHONE_STATE is granted, otherwise the empty
     * string.
     */
    private static String GetIMEIPlanA() {
        String strIMEI = "";
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager phoneMgr = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            strIMEI = phoneMgr.getDeviceId();
        }

        return strIMEI;
    }

    private static String GetIMEIPlanB() {
        // Above API 28 the OAID stands in for the telephony id; on API 28 and below this behaves
        // exactly like GetIMEIPlanA.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            return UnityGetOAID();// 通过 OAID服务 获取DeviceID
        }
        String strIMEI = "";
        if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager phoneMgr = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            strIMEI = phoneMgr.getDeviceId();
        }

        return strIMEI;
    }

    /**
     * The map is stored as delivered; every getter reads from this one reference.
     */
    @Override
    public void OnIdsAvalid(Map<String, String> ids) {
        _deviceIdsMap = ids;
    }

    /**
     * Gives the OAID entry of the delivered map, or the empty string while the map is null or
     * lacks the key.
     */
    public static String UnityGetOAID() {
        String strOAID = "";
        SysCallBridge bridge = sBridge;
        if(bridge._deviceIdsMap != null) {
            String strValue = bridge._deviceIdsMap.get("OAID");
            if(strValue != null) {
                strOAID = strValue;
            }
        }

        return strOAID;
    }

    /**
     * Same rules as UnityGetOAID, for the "aaid" key that MiitHelper writes.
     */
    public static String UnityGetAAID() {
        String strAAID = "";
        SysCallBridge bridge = sBridge;
        if(bridge._deviceIdsMap != null) {
            String strValue = bridge._deviceIdsMap.get("aaid");
            if(strValue != null) {
                strAAID = strValue;
            }
        }

        return strAAID;
    }

    /**
     * Same rules as UnityGetOAID, for the "vaid" key that MiitHelper writes.
     */
    public static String UnityGetVAID() {
        String strVAID = "";
        SysCallBridge bridge = sBridge;
        if(bridge._deviceIdsMap != null) {
            String strValue = bridge._deviceIdsMap.get("vaid");
            if(strValue != null) {
                strVAID = strValue;
            }
        }

        return strVAID;
    }

    /**
     * Returns the same channel string that selects the IMEI plan.
     */
    public static String UnityGetPromotionChannelID() {
        return GetChannel();
    }

    /**
     * Reads from the base context of the current Unity activity, so an activity must exist when
     * this is called.
     */
    private static String GetChannel() {
        return PackerNg.getChannel(UnityPlayer.currentActivity.getBaseContext());
    }

    public static boolean UnityInstallAPK(String strPackagePath) {
        return false;
    }
}

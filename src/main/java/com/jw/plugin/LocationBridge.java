/*
 * Gets the device's position for Unity and sends it back, with the first reverse-geocoded address,
 * as JSON to the OnNativeLocation method of the LocationBridge game object. GameActivity calls
 * onGameActivityCreate, which stores the context, gets the LocationManager and builds the
 * listener. It then calls onGameActivityStart, which picks GPS or network from the secure settings
 * and caches that provider's last known location. UnityStartLocation answers from the cached fix
 * at once, or else requests updates so that the first fix triggers the reply. Geocoding runs on
 * its own thread and reads the shared latitude and longitude fields.
 */
package com.jw.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

public class LocationBridge {

    /**
     * Key of the secure setting holding the comma-separated names of enabled location providers.
     */
    public static final String LOCATION_PROVIDERS_ALLOWED = "location_providers_allowed";
    private static String TAG = LocationBridge.class.getName();
    private static LocationBridge sBridge = null;

    /**
     * Written by the listener and by beginGetLocation, and read by the geocoding thread when it
     * builds the reply.
     */
    private double latitude = 0.0;

    private double longitude = 0.0;
    /**
     * 上下文
     */
    private Context context = null;

    private LocationManager mLocationManager;
    /**
     * 初始化标志，初始化完成才能调用getLocation
     */
    boolean init = false;
    /**
     * 当前获得定位的提供者
     */
    private String mProviderName = null;

    /**
     * 定位监听器
     */
    private LocationListener mlocationListener = null;

    /**
     * 最后一次记录的位置信息
     */
    private Location lastKnownLocation = null;

    /**
     * 定位成功的读取到地址信息回调的语句，用们控制异步回调函数的执行
     */
    private int curSession = 0;

    public static LocationBridge GetBridge() {
        if (sBridge == null)
            sBridge = new LocationBridge();
        return sBridge;
    }

    /**
     * 外部unity  定位接口
     * @param session sessionid
     */
    public static void UnityStartLocation(int session){
        // Calls made before GameActivity.onCreate has created the instance are dropped.
        if (sBridge != null){
            sBridge.beginGetLocation(session);
        }
    }

    /**
     * 外部unity  停止定位接口
     */
    public static void UnityStopLocation(){
        if (sBridge != null){
            sBridge.stopGetLocation();
        }
    }

    /**
     * 判断定位服务是否开启
     * @return true表示开启， false表示关闭
     */
    private static boolean isLocationProviderAvaliable(ContentResolver resolver, String provider) {
        final String allowedProviders = Settings.Secure.getString(resolver, LOCATION_PROVIDERS_ALLOWED);
        Log.i(TAG,"isLocationProviderEnabled. allowedProviders: " + allowedProviders);
        // Matches the provider only as a whole list entry. For "gps", the lists "gps",
        // "network,gps" and "gps,network,x" all match, but "agps" does not. A missing setting
        // gives false.
        return allowedProviders != null && (allowedProviders.equals(provider) ||
                allowedProviders.contains("," + provider + ",") ||
                allowedProviders.startsWith(provider + ",") ||
                allowedProviders.endsWith("," + provider));
    }

    /**
     * 判断wifi状态
     * @return  true 启用，false 未启用
     */
    public static boolean isWIFIProviderAvaliable(Context context)
    {
        // The network provider is what is tested here.
        return isLocationProviderAvaliable(context.getContentResolver(), LocationManager.NETWORK_PROVIDER);
    }

    /**
     * 判断gps状态
     * @return true 启用，false 未启用
     */
    public static boolean isGPSProviderAvaliable(Context context)
    {
        return isLocationProviderAvaliable(context.getContentResolver(), LocationManager.GPS_PROVIDER);
    }

    private LocationBridge()
    {
    }


    public void onGameActivityCreate(Context context, Activity activity) {

        // 检测权限是否开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request is made only when neither fine nor coarse location is granted, using
            // request code 1. Nothing here waits for the answer, so setup continues either way.
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO}, 1);
            }
        }
        this.context = context;
        // 获取LocationManager对象
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 检测是否有位置服务
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(context, "GPS未开启！", Toast.LENGTH_SHORT).show();
        }

        mlocationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(Location location) {
                Log.i(TAG,"onLocationChanged. loc: " + location);
                // Each fix updates the shared coordinates. A pending request, shown by a nonzero
                // curSession, gets exactly one geocode and reply; clearing curSession means later
                // fixes only update the fields.
                if (location != null){
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    Log.i(TAG,"onLocationChanged. latitude: "+location.getLatitude()+" , longtitude: "+ location.getLongitude());
                    if (lastKnownLocation == null) {
                        // The first fix is copied into a new Location. Later fixes change only its
                        // latitude and longitude, so its other fields keep the first fix's values.
                        lastKnownLocation = new Location(location);
                    }
                    lastKnownLocation.setLatitude(latitude);
                    lastKnownLocation.setLongitude(longitude);
                    if(curSession != 0) {
                        getAddress();
                        curSession = 0;
                    }

                }
            }
        };
        // Set last, after the listener exists, so beginGetLocation never registers a null
        // listener.
        init = true;
    }

    public void onGameActivityStart() {
        // 检测权限是否开启
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
                // Without location permission the provider choice is skipped, which leaves
                // mProviderName unset on a first start.
                return ;
            }
        }
        if (!init) {
            return;
        }
        
        boolean gpsProviderEnabled = isGPSProviderAvaliable(context) ;
        boolean wifiProviderAvaliable = isWIFIProviderAvaliable(context);

        // If only GPS is on, GPS is used; if only network is on, network is used. If both are on,
        // GPS's cached fix is used, falling back to network when GPS has none. If neither is on,
        // nothing is changed.
        if (gpsProviderEnabled && !wifiProviderAvaliable){
            // 获取最后的坐标
            lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            mProviderName = LocationManager.GPS_PROVIDER;
        }else if (!gpsProviderEnabled && wifiProviderAvaliable){
            lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            mProviderName = LocationManager.NETWORK_PROVIDER;
        }else if (gpsProviderEnabled && wifiProviderAvaliable){
            lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            mProviderName = LocationManager.GPS_PROVIDER;
            if (lastKnownLocation == null){
                lastKnownLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                mProviderName = LocationManager.NETWORK_PROVIDER;
            }
        }
    }

    /**
     * 开始定位
     * @param session sessionid
     */
    private void beginGetLocation(int session)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            return ;
        }
    }

    if (!init)
            return;

    // A cached fix answers at once from its coordinates. Without one, the session is kept pending
    // so the listener can answer when a fix arrives.
    if (lastKnownLocation != null){
        latitude = lastKnownLocation.getLatitude();
        longitude = lastKnownLocation.getLongitude();
        getAddress();
        curSession = 0;
    }else {
        curSession = session;
        // Updates come at least 1000 ms and 10 m apart. If no provider was chosen, nothing is
        // requested and the session stays pending.
        if (!TextUtils.isEmpty(mProviderName)){
            mLocationManager.requestLocationUpdates(mProviderName, 1000, 10, mlocationListener);
        }
    }
}

    /**
     * 读取地址信息
     */
    private void getAddress() {
        // getFromLocation blocks, so the lookup runs on a new thread, and each call starts its
        // own.
        new Thread(){
            @Override
            public void run() {
                // A TreeMap gives the JSON a sorted key order. The coordinates are always
                // included, even when no address was found or the geocoder failed.
                TreeMap<String, Object> map = new TreeMap<>();
                try {
                    // Updates stop before the lookup, so one request gets one reply;
                    // UnityStartLocation must be called again for another.
                    mLocationManager.removeUpdates(mlocationListener);
                    //取出对应位置的地址相关信息
                    Geocoder gc = new Geocoder(UnityPlayer.currentActivity, Locale.getDefault());
                    // At most one address is asked for, and only its fields are used. An
                    // IOException leaves just the coordinates in the map.
                    List<Address> addresses = gc.getFromLocation(latitude, longitude, 1);
                    if (addresses == null || addresses.isEmpty()) {
                        Log.i(TAG,"addresses is empty");
                    } else {
                        if (addresses.size() > 0) {
                            // Any of these getters may return null, and the key is still put with
                            // that null value.
                            map.put("Name",addresses.get(0).getFeatureName());
                            map.put("City",addresses.get(0).getLocality());
                            map.put("State",addresses.get(0).getAdminArea());
                            map.put("CountryName",addresses.get(0).getCountryName());
                            map.put("SubLocality", addresses.get(0).getSubLocality());
                            map.put("Thoroughfare", addresses.get(0).getThoroughfare());
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                JsonUtil json = new JsonUtil(map);
                sendLocationToUnity(json.toString());
            }
        }.start();
    }

    /**
     * 停止定位
     */
    private void stopGetLocation()
    {
        // Needs onGameActivityCreate to have run, since the manager and the listener are both set
        // there.
        mLocationManager.removeUpdates(mlocationListener);
    }


    /**
     * 返回位置地址信息到unity
     * @param msg 地址信息
     */
    private void sendLocationToUnity(String msg){
        curSession = 0;
        // Runs on the geocoding thread and delivers the JSON to the OnNativeLocation method of the
        // game object named LocationBridge.
        UnityPlayer.UnitySendMessage("LocationBridge","OnNativeLocation", msg);
    }
}

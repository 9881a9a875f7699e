/*
 * Battery percent, charger state and the listening flag live in static fields shared by the static
 * Unity calls and the receiver of the lazily created singleton. onGameActivityResume seeds those
 * values from the sticky ACTION_BATTERY_CHANGED broadcast and registers the receiver.
 * onGameActivityPause unregisters it, so calls must come in resume, then pause order.
 * UnityStartBatteryListen and UnityStopBatteryListen only toggle whether percent changes are
 * pushed to Unity; the receiver stays registered either way.
 */
package com.jw.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class BatteryBridge {
	private static BatteryBridge sBridge;
	private IntentFilter batteryFilter=new IntentFilter();
	private static boolean curConnected;
	private static int curPercent;
	private static boolean isListening;
	/**
	 * Returns the cached percent, which is 0 until a reading has been taken.
	 */
	public static int UnityStartBatteryListen()
	{
		Log.i("BatteryBridge","UnityStartBatteryListen" );
		BatteryBridge.isListening=true;
		return curPercent;
	}
	
	
	public static void UnityStopBatteryListen()
	{
		Log.i("BatteryBridge","UnityStopBatteryListen" );
		BatteryBridge.isListening=false;
	}
	
	public static int UnityGetBatteryPercent()
	{
		Log.i("BatteryBridge","UnityGetBatteryPercent" );
		// A cached 0 is taken as "no reading yet", so a device truly at 0% re-reads the sticky
		// broadcast on each call.
		if(BatteryBridge.curPercent==0)
		{
			// Passing a null receiver returns the current sticky battery intent without
			// registering anything.
			Intent batteryStatus = UnityPlayer.currentActivity.registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	        // The float cast avoids integer division: level 57 with scale 100 gives 57, and level
	        // 3 with scale 4 gives 0.75 * 100 = 75.
	        curPercent=(int) Math.floor((float)level/scale*100);
		}
		return BatteryBridge.curPercent;
	}
	
	public static boolean UnityGetBatteryConnected()
	{
		Log.i("BatteryBridge","UnityGetBatteryConnected" );
		return BatteryBridge.curConnected;
	}

    public static BatteryBridge GetBridge() {
        if (sBridge == null)
            sBridge = new BatteryBridge();
        return sBridge;
    }
    
    /**
     * ACTION_CHARGING and ACTION_DISCHARGING match no branch in onReceive, so for them only the
     * percent handling runs.
     */
    private BatteryBridge(){
    	  batteryFilter.addAction(BatteryManager.ACTION_CHARGING);
    	  batteryFilter.addAction(BatteryManager.ACTION_DISCHARGING);
    	  batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
    	  batteryFilter.addAction(Intent.ACTION_BATTERY_OKAY);
    	  batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
    	  batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
    	  batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
    }
    

    /**
     * Seeds both values before registering, so Unity can read them before the first broadcast
     * arrives; a full battery counts as connected.
     */
    public void onGameActivityResume() {
    	Intent batteryStatus = UnityPlayer.currentActivity.registerReceiver(null,
				new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        curPercent=(int) Math.floor((float)level/scale*100);
        curConnected=charging;
    	UnityPlayer.currentActivity.registerReceiver(batteryReceiver, batteryFilter);
    }
    
    
    private   BroadcastReceiver batteryReceiver = new BroadcastReceiver(){
    	@Override  
    	public void onReceive(Context context, Intent intent) {
    		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            Log.i("BatteryBridge","BatteryReceiver onReceive " 
    		        + "isCharging : "+isCharging
    		        + " intent action : " + intent.getAction());
            //获取当前电量
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            //总电量
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            // Events without level extras keep the last percent.
            level=intent.hasExtra(BatteryManager.EXTRA_LEVEL) ? (int) Math.floor((float)level/scale*100) : curPercent;
            // Updated before the action is checked, so every received event refreshes the cached
            // percent, even when Unity is not listening.
            curPercent=level;
            String action = intent.getAction();
            // Connect and disconnect events update curConnected and notify Unity whether or not
            // isListening is set; the low, okay and changed events go through onBatteryChanged,
            // which respects it.
            if (action != null) {
            	Log.i("BatteryBridge","BatteryReceiver action is " + action);
            	if (action.equals(Intent.ACTION_BATTERY_LOW)){
            	    onBatteryChanged(level);
            	} else if (action.equals(Intent.ACTION_BATTERY_OKAY)){
            		onBatteryChanged(level);
            	} else if (action.equals(Intent.ACTION_POWER_CONNECTED)){
            		curConnected=true;
            		UnityPlayer.UnitySendMessage("BatteryBridge","OnDeviceBatteryConnected","Connected");
            	} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)){
            		onBatteryChanged(level);
            	} else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)){
            		curConnected=false;
            		UnityPlayer.UnitySendMessage("BatteryBridge","OnDeviceBatteryConnected","DisConnected");
            	} 
            }else{
            	Log.i("","PowerConnectionReceiver action is Null");
            }
    	}
    };
    
    
    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this must follow onGameActivityResume.
     */
    public  void onGameActivityPause() {
    	UnityPlayer.currentActivity.unregisterReceiver(batteryReceiver);
    }
    
    /**
     * Caches the percent and forwards it as a decimal string only while isListening is true.
     */
    private void onBatteryChanged(int percent)
    {
    	curPercent=percent;
    	if(isListening)
    	   UnityPlayer.UnitySendMessage("BatteryBridge","OnDeviceBatteryChanged",String.valueOf(percent));
    }
}

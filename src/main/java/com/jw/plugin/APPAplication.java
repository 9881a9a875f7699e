/*
 * Android calls attachBaseContext before onCreate, so JLibrary.InitEntry and
 * SysCallBridge.CreateBridge run first with the base context. onCreate then saves the application
 * context in a static field, starts the X5 web engine with a callback that only logs whether it
 * loaded, and turns on crash reporting.
 */
package com.jw.plugin;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

public class APPAplication extends Application {
	/**
	 * Set in onCreate, so it is null for any code that runs earlier, including attachBaseContext.
	 */
	private static Context mContext;
	@Override
	public void onCreate() {
		Log.i("JWPlugin","APPAplication onCreate");
		super.onCreate();
		mContext=getApplicationContext();
		// x5内核初始化回调
		QbSdk.PreInitCallback x5InitCallback = new QbSdk.PreInitCallback() {
			@Override
			public void onViewInitFinished(boolean arg0) {
				// x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
				Log.i("JWPlugin", "x5 onViewInitFinished is " + arg0);
			}

			@Override
			public void onCoreInitFinished() {

			}
		};
		QbSdk.initX5Environment(getApplicationContext(), x5InitCallback);
		CrashReport.initCrashReport(getApplicationContext(), "BUGLY_APP_ID", false);
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Any exception from InitEntry is swallowed, so the system-call bridge is still created
		// when it fails.
		try{
			JLibrary.InitEntry(base);
			
		}catch (Exception e)
		{

		}

		SysCallBridge.CreateBridge(base);

	}
	
	/**
	 * Returns null if called before onCreate has run.
	 */
	public static Context getCustomApplicationContext(){
		return mContext;
	}
}

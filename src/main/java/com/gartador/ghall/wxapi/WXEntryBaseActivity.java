package com.gartador.ghall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.jw.plugin.WeChatBridge;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Receives WeChat SDK callbacks and forwards them to the WeChat bridge.
 */
public class WXEntryBaseActivity extends Activity implements IWXAPIEventHandler {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i("JWPlugin", "WXEntryBaseActivity onCreate");
		
		// Without a registered bridge the intent goes unhandled and no response will close this
		// activity, so it closes at once.
		if (WeChatBridge.GetBridge()!=null) {			
			WeChatBridge.GetBridge().handleIntent(getIntent(), this);
		} else {
			finish();
		}
	};
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Store the new intent so getIntent() below returns it rather than the one from onCreate.
		setIntent(intent);
		
		Log.i("JWPlugin", "WXEntryBaseActivity onNewIntent");
		
		if (WeChatBridge.GetBridge()!=null) {
			WeChatBridge.GetBridge().handleIntent(getIntent(), this);
		}
	}
	
	@Override
	public void onReq(BaseReq req) {
		Log.i("JWPlugin", "WXEntryBaseActivity onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i("JWPlugin", "WXEntryBaseActivity onResp");
		Log.i("JWPlugin", "resp.transaction" + resp.transaction);
		Log.i("JWPlugin", "resp.type" + resp.getType());
		Log.i("JWPlugin", "resp.type" + resp.errStr);
		
		if (WeChatBridge.GetBridge() != null) {
			WeChatBridge.GetBridge().onWechatResp(resp);
		}
		
		// Closes after every response, whether or not a bridge received it, since this activity
		// sets no content view.
		finish();
	}
}

/*
 * Connects Unity script code to the WeChat open SDK for login, sharing, payment and mini-program
 * launch. UnityInitWX must run first: it builds the single bridge, whose constructor creates and
 * registers the IWXAPI for the app id, and every Unity entry point after it returns false while
 * sBridge is null. Requests leave through api.sendReq. Answers come back through handleIntent,
 * which passes them to a caller-supplied IWXAPIEventHandler, and onWechatResp turns a BaseResp
 * into a UnitySendMessage to the WeChatBridge object naming the auth, pay, share or mini-program
 * callback. The login state string is fixed when the bridge is created and is checked against
 * successful auth responses.
 */
package com.jw.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.gartador.ghall.R;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatBridge {
	private static WeChatBridge sBridge = null;
	private static final String TAG = WeChatBridge.class.getName();
	/**
	 * Width in pixels of the share thumbnail; its height keeps the source image's aspect ratio.
	 */
	private final static int THUMB_SIZE = 120;

	private IWXAPI api = null;
	private String appId = "";
	private String appSecret = "";
	/**
	 * Built once per bridge from the creation time and sent with every auth request; onWechatResp
	 * forwards a successful auth only when its state equals this value.
	 */
	private String loginState = "jwplugin"+ System.currentTimeMillis();


	/**
	 * Returns null until UnityInitWX has run.
	 */
	public static WeChatBridge GetBridge() {
		return sBridge;
	}

	/**
	 * UnityPlayer.currentActivity must exist here, because the API object is created from it.
	 */
	public WeChatBridge(final String appId, final String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
		api = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, this.appId, false);
		api.registerApp(this.appId);
	}

	//Unity Api
	public static void UnityInitWX(final String appId, final String appSecret) {
		// A second call keeps the first bridge, with its original app id and secret, and only logs
		// an error.
		Log.i(TAG, "Unity InitSDK:" + appId + ":" + appSecret);
		if(sBridge == null) {
			sBridge = new WeChatBridge(appId, appSecret);
		} else {
			Log.e(TAG, "Repeat InitedSDK");
		}
	}

	public static boolean UnityCheckIsInstalledWX() {
		if(sBridge == null) {
			Log.e(TAG, "Not Init WeChatBridge");
			return false;
		}

		return sBridge.isWxInstalled();
	}

	/**
	 * True only means login was started; the outcome arrives later as an OnWXAuthCallBack message.
	 */
	public static boolean UnityAuthWX(final int type) {
		Log.i(TAG, "Unity UnityAuthWX:");

		if(sBridge == null) {
			Log.e(TAG, "Not Init WeChatBridge");
			return false;
		}

		sBridge.login();
		return true;
	}

	public static boolean UnityShareToWX(final String strData) {
		if(sBridge == null) {
			Log.e(TAG, "Not Init WeChatBridge");
			return false;
		}

		return sBridge.share(strData);
	}

	/**
	 * A JSON error in the payload is reported to Unity code as false.
	 */
	public static boolean UnityPayWithWX(String strData) {
		if(sBridge == null) {
			Log.e(TAG, "Not Init Bridge");
			return false;
		}

		try {
			return sBridge.pay(strData);
		} catch (JSONException e) {
			return false;
		}
	}

	public static boolean UnityLaunchMiniProgram(String strData) {
		if(sBridge == null) {
			Log.e(TAG, "Not Init Bridge");
			return false;
		}

		try {
			return sBridge.launchMiniProgram(strData);
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * When the request does go out, the answer reaches Unity later through onWechatResp.
	 */
	public void login() {
		if (isWxInstalled()) {
			// A request that can't be sent to WeChat gets no answer, so Unity is told at once.
			if (!this.requestAuth()) {
				UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXAuthCallBack", "WXAuthDenied");
			}
		} else {
			UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXAuthCallBack", "WXAuthDenied");
			Toast.makeText(UnityPlayer.currentActivity, "您未安装微信，请安装后重试！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends a prebuilt share request without checking whether WeChat is installed or whether
	 * sending worked.
	 */
	public void SendReq(SendMessageToWX.Req req) {
		api.sendReq(req);
	}

	public boolean isWxInstalled() {
		if (this.api!=null) {
			return this.api.isWXAppInstalled();
		}
		return false;
	}

	/**
	 * Asks for the snsapi_userinfo scope; the sendReq result tells whether the request left the
	 * app, not whether the user approved it.
	 */
	public boolean requestAuth() {
		try {
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = loginState;
			return this.api.sendReq(req);
		} catch (Exception ex) {
			Log.e("", ex.toString());
			return false;
		}
	}

	/**
	 * Reads Title, Description, ContentType (1 text, 2 image, 3 web page; default 1) and Scene
	 * (default 0) from a JSON object. It returns false for null, empty or unparseable input, for a
	 * missing WeChat, and for an image path that is empty or names no file. Other content types
	 * send nothing but still return true, and an exception while building a request sends
	 * WXShareFailed to Unity and then also returns true.
	 */
	public boolean share(String strData) {
		if(strData == null) {
			return false;
		}

		if(strData.length() <= 0) {
			return false;
		}

		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(strData);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		Log.d(TAG,"share:" + strData);

		if (!this.isWxInstalled()) {
			Toast.makeText(UnityPlayer.currentActivity, "您未安装微信，请安装后重试！", Toast.LENGTH_SHORT).show();
			return false;
		}

		Activity activity = UnityPlayer.currentActivity;
		String strTitle = jsonData.optString("Title", "");
		String strDesc = jsonData.optString("Description", "");
		int iType = jsonData.optInt("ContentType", 1);
		int iScene = jsonData.optInt("Scene", 0);

		try {
			if(iType == 1) {
				//文字
				String strText = jsonData.optString("Text", "");

				WXTextObject textObj = new WXTextObject();
				textObj.text = strText;
				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = strDesc;
				msg.title = strTitle;

				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
				req.message = msg;
				req.scene = iScene;

				// 调用api接口发送数据到微信
				api.sendReq(req);

			} else if(iType == 2) {
				//图片
				String strImgPath = jsonData.optString("ImagePath", "");
				if (strImgPath == null || strImgPath.length() <= 0) {
					return false;
				}

				File file = new File(strImgPath);
				if (!file.exists()) {
					return false;
				}

				Bitmap bmp = BitmapFactory.decodeFile(strImgPath);
				float w = bmp.getWidth();
				float h = bmp.getHeight();
				// Wide images are scaled down to 1280 pixels wide, keeping the aspect ratio: a
				// 2560x1440 bitmap gives r = 2 and becomes 1280x720.
				if(w > 1280){
					float r = w/1280;
					h = h/r;
					w = 1280;
					bmp = Bitmap.createScaledBitmap(bmp,(int)w,(int)h, true);
				}

				WXMediaMessage msg = new WXMediaMessage();
				msg.title = strTitle;
				msg.description = strDesc;
				WXImageObject imgObj = new WXImageObject(bmp);
				msg.mediaObject = imgObj;

				//设置缩略图
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, (int)(THUMB_SIZE / w * h), true);
				bmp.recycle();
				// bmpToByteArray also recycles the thumbnail once it has been encoded.
				msg.thumbData = bmpToByteArray(thumbBmp, true);

				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("img");
				req.message = msg;
				req.scene = iScene;

				// 调用api接口发送数据到微信
				api.sendReq(req);

			} else if(iType == 3) {
				//网页
				String strUrl = jsonData.optString("Url", "");

				WXWebpageObject webPg = new WXWebpageObject();
				webPg.webpageUrl = strUrl;

				WXMediaMessage msg = new WXMediaMessage(webPg);
				msg.title = strTitle;
				msg.description = strDesc;
				// The web page thumbnail is always the app icon resource, never an image from the
				// payload.
				Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.app_icon);
				msg.setThumbImage(thumb);
				msg.mediaObject = webPg;

				// 构造一个Req
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = iScene;

				// 调用api接口发送数据到微信
				api.sendReq(req);

			}
		} catch (Exception e) {
			UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXShareCallBack", "WXShareFailed");
		}

		return true;
	}

	/**
	 * Copies partner_id, prepay_id, nonce, package, timestamp and sign into a PayReq carrying this
	 * bridge's app id; missing keys become empty strings. True means only that the request was
	 * handed to sendReq, not that payment succeeded.
	 */
	public boolean pay(String strData) throws JSONException {
		if(strData == null) {
			return false;
		}

		if(strData.length() <= 0) {
			return false;
		}

		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(strData);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		Log.d(TAG,"pay:" + strData);

		PayReq request = new PayReq();
		request.appId = this.appId;
		request.partnerId = jsonData.optString("partner_id","");
		request.prepayId = jsonData.optString("prepay_id","");
		request.nonceStr = jsonData.optString("nonce","");
		request.packageValue = jsonData.optString("package","");
		request.timeStamp = jsonData.optString("timestamp","");
		request.sign = jsonData.optString("sign","");
		api.sendReq(request);

		return true;
	}

	/**
	 * Opens the release build of the mini program named by user_name at the given path; missing
	 * keys become empty strings.
	 */
	public boolean launchMiniProgram(String strData) throws JSONException {
		if(strData == null) {
			return false;
		}

		if(strData.length() <= 0) {
			return false;
		}

		JSONObject jsonData = null;
		try {
			jsonData = new JSONObject(strData);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		Log.d(TAG,"pay mini program:" + strData);

		WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
		req.userName = jsonData.optString("user_name","");
		req.path = jsonData.optString("path","");
		req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
		api.sendReq(req);

		return true;
	}

	/**
	 * The handler must implement IWXAPIEventHandler or the cast throws ClassCastException; nothing
	 * happens while api is null.
	 */
	public void handleIntent(Intent intent, Object handler) {
		Log.i(TAG, "handleIntent");
		if (this.api!=null) {
			this.api.handleIntent(intent, (IWXAPIEventHandler) handler);
		}
	}

	/**
	 * Dispatches first on the error code, then on the response type. Only ERR_OK, ERR_USER_CANCEL
	 * and ERR_AUTH_DENIED produce messages; any other code, and any response type outside the four
	 * handled, sends nothing.
	 */
	public void onWechatResp(Object respObj) {
		if (respObj == null) {
			return;
		}

		Log.d(TAG, "onWechatResp");
		BaseResp resp = (BaseResp) respObj;
		Log.d(TAG, "WXRESP errCode = "+resp.errCode);
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:{
				if (resp instanceof SendAuth.Resp) {
					// 微信登录
					SendAuth.Resp authResp = (SendAuth.Resp) resp;
					// The code is forwarded as WXAuthSucceed:<code> only when the state matches
					// the one requestAuth sent; a mismatch sends no message at all.
					if(authResp.state.equals(loginState)) {
						Log.d(TAG, "微信登录 回调开始");
						UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXAuthCallBack", "WXAuthSucceed:" + authResp.code);
					}
				} else if (resp instanceof PayResp) {
					// 微信支付
					Log.d(TAG, "微信支付 回调开始");
					PayResp payResp = (PayResp) resp;
					//支付成功
					Log.d(TAG, "WXPaySucceed:" + payResp.returnKey);
					UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXPayCallBack", "WXPaySucceed:" + payResp.returnKey);
				} else if (resp instanceof SendMessageToWX.Resp) {
					// 微信分享
					Log.d(TAG, "微信分享 回调开始");

					UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXShareCallBack", "WXShareSucceed");

				} else if (resp instanceof WXLaunchMiniProgram.Resp) {
					//微信请求小程序回调
					Log.d(TAG, "微信启动小程序 回调开始");
					Log.d(TAG, "WXLaunchMiniProgramSucceed:");
					WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
					UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXLaunchMiniProgramCallBack", "WXLaunchMiniProgramSucceed:" + launchMiniProResp.extMsg);

				}
				break;
			}
			// A cancel during login is reported as WXAuthDenied, while pay, share and mini-program
			// each send their own cancel message.
			case BaseResp.ErrCode.ERR_USER_CANCEL:{
				if (resp instanceof SendAuth.Resp) {
					// 微信登录
					Log.d(TAG, "微信登录 回调开始2");
					UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXAuthCallBack", "WXAuthDenied");
				} else if (resp instanceof PayResp) {
					// 微信支付
					Log.d(TAG, "微信支付 回调开始2");
					//用户取消支付
					UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXPayCallBack", "WXPayCancel");
				} else if (resp instanceof SendMessageToWX.Resp) {
					// 微信分享
					Log.d(TAG, "微信分享 回调开始2");
					UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXShareCallBack", "WXShareCancel");
				} else if (resp instanceof WXLaunchMiniProgram.Resp) {
					//微信请求小程序回调
					Log.d(TAG, "微信启动小程序 回调开始2");
					WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
					UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXLaunchMiniProgramCallBack", "WXLaunchMiniProgramCancel:" + launchMiniProResp.extMsg);

				}
				break;
			}
			// A denial sends each type's failure message, except login, which again reuses
			// WXAuthDenied.
			case BaseResp.ErrCode.ERR_AUTH_DENIED:{
				if (resp instanceof SendAuth.Resp) {
					// 微信登录
					Log.d(TAG, "微信登录 回调开始3");
					UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXAuthCallBack", "WXAuthDenied");
				} else if (resp instanceof PayResp) {
					//微信支付
					Log.d(TAG, "微信支付 回调开始3");
					UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXPayCallBack", "WXPayFailed");
					//支付失败
				} else if (resp instanceof SendMessageToWX.Resp) {
					// 微信分享
					Log.d(TAG, "微信分享 回调开始3");
					UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXShareCallBack", "WXShareFailed");
				} else if (resp instanceof WXLaunchMiniProgram.Resp) {
					//微信请求小程序回调
					Log.d(TAG, "微信启动小程序 回调开始3");
					WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
					UnityPlayer.UnitySendMessage("WeChatBridge", "OnWXLaunchMiniProgramCallBack", "WXLaunchMiniProgramFailed:" + launchMiniProResp.extMsg);

				}
				break;
			}
		}
	}

	/**
	 * Appends the current millisecond time to the type, so type img at time t gives img followed
	 * by the digits of t; a null type gives just the time.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Encodes the bitmap as JPEG at quality 100, then re-encodes at 95, 90 and so on while the
	 * result exceeds 32 * 1024 = 32768 bytes. When quality would reach 0 the loop stops, and the
	 * last result, from quality 5, is returned even if it is still over the limit.
	 */
	private byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int quality = 100;
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
		byte[] result = output.toByteArray();
		try {
			// 超过32K时逐步降低压缩质量
			while(result.length > 32 * 1024) {
				System.out.println("压缩前len = " + result.length);
				output.reset();
				quality = quality -5;
				System.out.println("当前压缩比率为" + quality);
				if(quality <= 0){
					break;
				}
				bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);
				result = output.toByteArray();
				System.out.println("压缩后len = " + result.length);
			}

			// Recycling waits until all encoding is done, since every compress call still needs
			// the bitmap.
			if (needRecycle) {
				bmp.recycle();
			}
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}

/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
 * Only the members this app calls; requests go to the WeChat client by an intent.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Builds an IWXAPI whose sendReq starts WeChat's entry activity with the request as extras, and
 * whose handleIntent turns returned extras into a response for the handler.
 */
public class WXAPIFactory {
	// 微信客户端接收请求的界面
	public static final ComponentName WECHAT_ENTRY = new ComponentName("com.tencent.mm", "com.tencent.mm.plugin.base.stub.WXEntryActivity");
	static final String EXTRA_APPID = "wx_appid";
	static final String EXTRA_COMMAND = "wx_command";
	static final String EXTRA_ERRCODE = "wx_errcode";
	static final String EXTRA_TRANSACTION = "wx_transaction";

	/**
	 * checkSignature is ignored here, unlike the WeChat SDK, which can use it to check the WeChat
	 * client's signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context, appId);
	}

	private static class WXApi implements IWXAPI {
		private Context context;
		private String appId;

		WXApi(Context context, String appId) {
			this.context = context;
			this.appId = appId;
		}

		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || intent.getExtras() == null) {
				return false;
			}
			Bundle bundle = intent.getExtras();
			BaseResp resp;
			switch (bundle.getInt(EXTRA_COMMAND)) {
			case SendAuth.TYPE:
				resp = new SendAuth.Resp();
				break;
			case SendMessageToWX.TYPE:
				resp = new SendMessageToWX.Resp();
				break;
			default:
				return false;
			}
			resp.fromBundle(bundle);
			handler.onResp(resp);
			return true;
		}

		public boolean sendReq(BaseReq req) {
			Intent intent = new Intent().setComponent(WECHAT_ENTRY);
			if (context.getPackageManager().resolveActivity(intent, 0) == null) {
				return false;
			}
			Bundle bundle = new Bundle();
			bundle.putString(EXTRA_APPID, appId);
			req.toBundle(bundle);
			intent.putExtras(bundle);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}
	}
}

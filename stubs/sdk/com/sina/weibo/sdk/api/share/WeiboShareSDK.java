/*
 * Stand-in for the Weibo Android SDK (com.sina.weibo.sdk), which no package registry serves.
 * Only the members this app calls; messages go to the Weibo client by an intent.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WeiboShareSDK {
	// 微博客户端接收分享的界面
	public static final ComponentName WEIBO_COMPOSER = new ComponentName("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity");

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new WeiboShareAPI(context, appKey);
	}

	private static class WeiboShareAPI implements IWeiboShareAPI {
		private Context context;
		private String appKey;

		WeiboShareAPI(Context context, String appKey) {
			this.context = context;
			this.appKey = appKey;
		}

		public boolean registerApp() {
			return isWeiboAppSupportAPI();
		}

		public boolean isWeiboAppSupportAPI() {
			return getWeiboAppSupportAPI() > 0;
		}

		public int getWeiboAppSupportAPI() {
			try {
				return context.getPackageManager().getPackageInfo(WEIBO_COMPOSER.getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				return -1;
			}
		}

		public boolean sendRequest(Activity activity, BaseRequest request) {
			Intent intent = new Intent().setComponent(WEIBO_COMPOSER);
			if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
				return false;
			}
			Bundle bundle = new Bundle();
			bundle.putString("weibo_appkey", appKey);
			request.toBundle(bundle);
			intent.putExtras(bundle);
			activity.startActivity(intent);
			return true;
		}
	}
}

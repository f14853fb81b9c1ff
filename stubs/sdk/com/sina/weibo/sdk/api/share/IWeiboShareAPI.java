/*
 * Stand-in for the Weibo Android SDK (com.sina.weibo.sdk), which no package registry serves.
 * Only the members this app calls; messages go to the Weibo client by an intent.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
	boolean registerApp();

	// 是否安装了微博客户端
	boolean isWeiboAppSupportAPI();

	// 微博客户端支持的API版本（客户端的versionCode），未安装时为-1
	int getWeiboAppSupportAPI();

	// 用intent把消息交给微博客户端；未安装时返回false
	boolean sendRequest(Activity activity, BaseRequest request);
}

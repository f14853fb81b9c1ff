/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
 * Only the members this app calls; requests go to the WeChat client by an intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	boolean registerApp(String appId);

	// 把微信发回的intent转成应答，交给handler.onResp；不是微信的intent时返回false
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	// 用intent把请求交给微信客户端；没有安装微信时返回false
	boolean sendReq(BaseReq req);
}

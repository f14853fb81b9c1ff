/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
 * Only the members this app calls; requests go to the WeChat client by an intent.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}

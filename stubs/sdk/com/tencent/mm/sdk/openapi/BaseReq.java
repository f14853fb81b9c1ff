/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
 * Only the members this app calls; requests go to the WeChat client by an intent.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	// 写入交给微信的intent
	public void toBundle(Bundle bundle) {
		bundle.putInt(WXAPIFactory.EXTRA_COMMAND, getType());
		bundle.putString(WXAPIFactory.EXTRA_TRANSACTION, transaction);
	}
}

/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
 * Only the members this app calls; requests go to the WeChat client by an intent.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseResp {
	public static final int ERR_OK = 0;
	public static final int ERR_USER_CANCEL = -2;
	public static final int ERR_AUTH_DENIED = -4;

	public int errCode;
	public String transaction;

	public abstract int getType();

	// 微信客户端写入应答intent的内容
	public void toBundle(Bundle bundle) {
		bundle.putInt(WXAPIFactory.EXTRA_COMMAND, getType());
		bundle.putInt(WXAPIFactory.EXTRA_ERRCODE, errCode);
		bundle.putString(WXAPIFactory.EXTRA_TRANSACTION, transaction);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(WXAPIFactory.EXTRA_ERRCODE);
		transaction = bundle.getString(WXAPIFactory.EXTRA_TRANSACTION);
	}
}

/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
 * Only the members this app calls; requests go to the WeChat client by an intent.
 */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

// 微信登录
public class SendAuth {
	public static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		public int getType() {
			return TYPE;
		}

		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("wx_auth_scope", scope);
			bundle.putString("wx_auth_state", state);
		}
	}

	public static class Resp extends BaseResp {
		// 授权码（换取access_token用）
		public String token;
		public String state;

		public int getType() {
			return TYPE;
		}

		public void toBundle(Bundle bundle) {
			super.toBundle(bundle);
			bundle.putString("wx_auth_token", token);
			bundle.putString("wx_auth_state", state);
		}

		public void fromBundle(Bundle bundle) {
			super.fromBundle(bundle);
			token = bundle.getString("wx_auth_token");
			state = bundle.getString("wx_auth_state");
		}
	}
}

/*
 * Registers with the WeChat SDK on create. When the start button is tapped, it raises
 * AppConstants.wxlogin_do and sends a snsapi_userinfo authorization request.
 */
package com.jaldevia.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jaldevia.spublic.AppClose;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.swan;
import com.jaldevia.yundali.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登录：向微信请求授权，应答由wxapi.WXEntryActivity处理
 */
public class login extends Activity {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Registered with AppClose, so the main screen's back key also closes this screen.
		AppClose.getInstance().addActivity(this);
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
		api.registerApp("WX_APP_ID_PLACEHOLDER");

		findViewById(R.id.cmdstart).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Set before sendReq so the flag is already up when the response arrives, and
				// lowered again if the request could not be sent.
				AppConstants.wxlogin_do = 1;
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				// A fixed state string attached to the request, which WeChat returns with its
				// response.
				req.state = "yundali_login";
				if (!api.sendReq(req)) {
					AppConstants.wxlogin_do = 0;
					swan.Show_Toast(login.this, "您的设备没有安装微信.");
				}
			}
		});
	}
}

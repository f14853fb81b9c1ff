/*
 * Completes a WeChat sign-in when the SDK reports a successful authorization and a WeChat login is
 * pending. On a background thread, the returned code is exchanged for an access token and openid,
 * and these fetch the user profile. The profile fills the shared AppConstants.APP_USER.user array,
 * is saved through keeper_user and is posted to the app server. The server's rscode decides
 * whether the user screen opens or a message is shown. The wxlogin_do flag is cleared after that
 * flow and on any non-OK response.
 */
package com.jaldevia.yundali.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jaldevia.keeper.keeper_user;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.spublic.AppSystem;
import com.jaldevia.spublic.swan;
import com.jaldevia.user.user;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	private String posturl="https://www.app-host.example/json/user_open.php";
	/**
	 * Four key/value pairs for posturl. They are rebuilt for each response, so a failed profile
	 * fetch leaves nulls rather than an earlier login's values.
	 */
	private String [][] postdata=new String[4][2];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", false);
        // handleIntent routes the launching intent to onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ERR_OK:
			// A successful response runs the login flow when a WeChat login was started
			if(AppConstants.wxlogin_do==1){ 
			// The cast expects a SendAuth response; its token field carries the authorization code
			// exchanged below.
			String wxtoken=((SendAuth.Resp)resp).token;
			postdata=new String[4][2];
			new Thread(){ public void run(){ //--在后台联网换取用户资料,回到主线程显示
			String wxget="https://api.weixin.qq.com/sns/oauth2/access_token?appid=WX_APP_ID_PLACEHOLDER&secret=WX_APP_SECRET_PLACEHOLDER&code="+wxtoken+"&grant_type=authorization_code";
			String wxuser_rs=AppSystem.get_json(wxget);
			String wxaccess_token="";
			String wxopenid="";
			// If the exchange fails or cannot be parsed, token and openid stay empty and the
			// userinfo request still goes out with empty values.
			if (!wxuser_rs.equals("conn-error")) {
				try {
					JSONObject jsonObject = new JSONObject(wxuser_rs);
					wxaccess_token=jsonObject.getString("access_token");
					wxopenid=jsonObject.getString("openid");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}	
			String wxuser_rs_userinfo=AppSystem.get_json("https://api.weixin.qq.com/sns/userinfo?access_token="+wxaccess_token+"&openid="+wxopenid);
			if (!wxuser_rs_userinfo.equals("conn-error")) {
				try {
					JSONObject jsonObjectuserinfo = new JSONObject(wxuser_rs_userinfo);
					postdata[0][0]="userid";postdata[0][1]=jsonObjectuserinfo.getString("openid");
					postdata[1][0]="userhead";postdata[1][1]=jsonObjectuserinfo.getString("headimgurl");
					postdata[2][0]="username";postdata[2][1]=jsonObjectuserinfo.getString("nickname");
					postdata[3][0]="showword";postdata[3][1]="";
					// Slot 3 marks the account source as "wx", and slots 4 to 12 are blanked so
					// fields from an earlier account are not saved.
					AppConstants.APP_USER.user[0]=jsonObjectuserinfo.getString("openid");
					AppConstants.APP_USER.user[1]=jsonObjectuserinfo.getString("nickname");
					AppConstants.APP_USER.user[2]=jsonObjectuserinfo.getString("headimgurl");
					AppConstants.APP_USER.user[3]="wx";
					AppConstants.APP_USER.user[4]="";
					AppConstants.APP_USER.user[5]="";
					AppConstants.APP_USER.user[6]="";
					AppConstants.APP_USER.user[7]="";
					AppConstants.APP_USER.user[8]="";
					AppConstants.APP_USER.user[9]="";
					AppConstants.APP_USER.user[10]="";
					AppConstants.APP_USER.user[11]="";
					AppConstants.APP_USER.user[12]="";					
					keeper_user.writeDATA(getApplicationContext(),AppConstants.APP_USER.user);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}	
			try{
			   // The post runs even when the profile fetch failed. The reply's jsonrs array holds
			   // the result in its first entry.
			   String postrs=AppSystem.post_json(posturl,postdata);
			   JSONObject jsonObject = new JSONObject(postrs);
		       JSONArray jsonArray = jsonObject.getJSONArray("jsonrs");				   
			   JSONObject gjsonrs=jsonArray.getJSONObject(0);	
			   int rscode=gjsonrs.getInt("rscode");
			   runOnUiThread(new Runnable(){ public void run(){ try{
			   // A non-negative rscode counts as success; otherwise the server's rsstr is shown.
			   if(rscode>=0){
					Intent intent=new Intent(WXEntryActivity.this, user.class);
					startActivityForResult(intent,0);
					finish();				   
			   }else{
				   swan.Show_Toast(getApplicationContext(),gjsonrs.getString("rsstr"));
			   }				   
			   }catch(Exception e){ e.printStackTrace(); } }});
			}catch(Exception e){
				e.printStackTrace();
			}		
			// This runs after the post whatever its outcome, and the extra finish closes the
			// activity on failure paths.
			AppConstants.wxlogin_do=0;
			runOnUiThread(new Runnable(){ public void run(){ finish(); }});
			}}.start();
			// Returning skips the finish below, so the activity stays open until the thread ends.
			return;
			}			
			break;
		default:
			AppConstants.wxlogin_do=0;
			break;
		}
		finish();
	}
}

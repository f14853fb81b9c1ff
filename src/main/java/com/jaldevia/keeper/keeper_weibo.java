/*
 * Reads and clears a Weibo OAuth token kept in a private SharedPreferences file under three keys.
 */
package com.jaldevia.keeper;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 保存微博授权（uid、access_token、过期时间）
 */
public class keeper_weibo {
	private static final String PREFERENCES_NAME = "com.jaldevia.yundali.weibo";

	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	/**
	 * 读取保存的授权，没有时返回空的授权（isSessionValid为false）
	 * @param context	上下文对象
	 * @return Oauth2AccessToken
	 */
	public static Oauth2AccessToken readDATA(Context context) {
		// A null context yields null rather than an empty token, so callers must check before
		// calling isSessionValid.
		if (context == null) {
			return null;
		}
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Absent keys fall back to empty strings and a zero expiry, which is how the
		// no-saved-token case produces an empty token.
		token.setUid(sp.getString(KEY_UID, ""));
		token.setToken(sp.getString(KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(sp.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}

	// 清空微博授权
	public static void clearDATA(Context context) {
		if (context == null) {
			return;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// clear() drops every key in this preferences file, and commit() writes synchronously
		// before returning.
		editor.clear();
		editor.commit();
	}
}

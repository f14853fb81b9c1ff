/*
 * Posts a status to the Weibo statuses/update endpoint as a form carrying the app key, the access
 * token, the text and optional coordinates. The form is built on the calling thread. Only the HTTP
 * exchange runs in doInBackground, and the tag-and-body pair it returns decides which listener
 * method onPostExecute calls.
 */
package com.jaldevia.weibo;

import android.content.Context;
import android.os.AsyncTask;

import com.jaldevia.spublic.AppSystem;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 微博 OpenAPI：statuses/update（发布一条文字微博）
 */
public class StatusesAPI {
	private static final String API_SERVER = "https://api.weibo.com/2/statuses";

	private String mAppKey;
	private Oauth2AccessToken mAccessToken;

	public StatusesAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		mAppKey = appKey;
		mAccessToken = accessToken;
	}

	/**
	 * 在后台发送，结果在界面线程交给listener：成功时onComplete(应答)，失败时onWeiboException(错误内容)
	 * @param content	微博内容
	 * @param lat	纬度，可为null
	 * @param lon	经度，可为null
	 */
	public void update(String content, String lat, String lon, final RequestListener listener) {
		List<String[]> params = new ArrayList<String[]>();
		params.add(new String[] {"source", mAppKey});
		// The token is read when update is called, so a token refreshed later is not used by a
		// post already in flight.
		params.add(new String[] {"access_token", mAccessToken.getToken()});
		params.add(new String[] {"status", content});
		if (lat != null) {
			params.add(new String[] {"lat", lat});
		}
		if (lon != null) {
			// Sent under the form name "long", not "lon".
			params.add(new String[] {"long", lon});
		}
		final String[][] postdata = params.toArray(new String[0][]);
		new AsyncTask<Void, Void, String[]>() {
			protected String[] doInBackground(Void... v) {
				try {
					HttpURLConnection conn = AppSystem.post(API_SERVER + "/update.json", postdata);
					int code = conn.getResponseCode();
					// A non-200 reply's body is read from the error stream, which is why post
					// returns the raw connection instead of a body; that body can then be given to
					// ErrorInfo.parse.
					String body = AppSystem.readStream(code == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
					return new String[] {code == HttpURLConnection.HTTP_OK ? "ok" : "error", body};
				} catch (Exception e) {
					// valueOf turns a null exception message into "null", so onPostExecute always
					// has a non-null body.
					return new String[] {"error", String.valueOf(e.getMessage())};
				}
			}

			protected void onPostExecute(String[] rs) {
				if (rs[0].equals("ok")) {
					listener.onComplete(rs[1]);
				} else {
					// For example, a 400 reply yields {"error", body}, and the WeiboException
					// carries that body as its message.
					listener.onWeiboException(new WeiboException(rs[1]));
				}
			}
		}.execute();
	}
}

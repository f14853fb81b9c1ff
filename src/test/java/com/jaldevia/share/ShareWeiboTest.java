/*
 * Checks Weibo sharing from mall item 203's share menu. A token stored in the app's Weibo
 * preferences with a future expires_in is used to post a status through the API, and the client is
 * not started. A token the server refuses shows the server's error text. An expired token falls
 * back to the installed client, whose version code decides what is sent; with no client, a toast
 * is shown.
 */
package com.jaldevia.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jaldevia.AppTestCase;
import com.jaldevia.alipay.viewmall;
import com.jaldevia.yundali.R;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Mall item 203's share button, 分享到微博. */
public class ShareWeiboTest extends AppTestCase {
	/**
	 * The posted status text is TITLE directly followed by URL.
	 */
	private static final String TITLE = "洱海骑行一日游", URL = "http://www.mall.example/vm.php?vid=203";

	private void storeToken(String token, long expiresIn) {
		// expires_in holds an absolute time in milliseconds. commit writes synchronously before
		// the screen reads it.
		app.getSharedPreferences("com.jaldevia.yundali.weibo", 0).edit().putString("uid", "1850000001")
				.putString("access_token", token).putLong("expires_in", expiresIn).commit();
	}

	private void installWeibo(int versionCode) {
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(WeiboShareSDK.WEIBO_COMPOSER);
		// The version code is set on the client package's info, which decides the message form
		// below.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.sina.weibo").versionCode = versionCode;
	}

	/** The item's screen once its record has loaded. */
	private static viewmall open() {
		viewmall m = Robolectric.buildActivity(viewmall.class, new Intent().putExtra("mallvid", "203")).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> ((TextView) m.findViewById(R.id.txttitle)).length() > 0);
		assertEquals("商品详情", ((TextView) m.findViewById(R.id.txttitle)).getText().toString());
		return m;
	}

	/** Picks 分享到微博 from the share menu; returns what went to the Weibo client, if anything. */
	private static Intent share(viewmall m) {
		m.findViewById(R.id.imgmenu_share).performClick();
		clickItem(0);
		return shadowOf(m).getNextStartedActivity();
	}

	private static String answer() {
		// Waits until the progress toast has been replaced by the outcome.
		waitFor(() -> !"分享到微博，请稍等...".equals(toast()));
		return toast();
	}

	@Test
	public void aValidTokenPostsTheStatusThroughTheApi() throws Exception {
		storeToken("2.00weibo-demo-token", System.currentTimeMillis() + 86400000L);
		installWeibo(10351);
		assertNull("the client is not used", share(open()));
		assertEquals("发送微博成功.", answer());
		// statuses is filled from the server's thread, so it is read under the server's lock.
		synchronized (server) {
			assertEquals(1, server.statuses.size());
			JSONObject status = server.statuses.get(0);
			assertEquals(TITLE + URL, status.getString("text"));
			assertEquals("1850000001", status.getString("uid"));
		}
	}

	@Test
	public void aTokenTheServerRefusesShowsItsErrorInfo() {
		storeToken("2.00weibo-expired-token", System.currentTimeMillis() + 86400000L);
		share(open());
		assertEquals("error_code: 21332, error: invalid_access_token", answer());
		assertTrue(server.statuses.isEmpty());
	}

	@Test
	public void withoutAValidTokenTheClientGetsTheMessageOrAToastSaysThereIsNone() {
		// The token expired one second ago, so the API is not used.
		storeToken("2.00weibo-demo-token", System.currentTimeMillis() - 1000);
		viewmall m = open();
		// No client is registered yet, so nothing starts and a toast is shown.
		assertNull(share(m));
		assertEquals("您的设备不支持分享到微博", toast());

		installWeibo(10350);
		Intent sent = share(m);
		assertEquals(WeiboShareSDK.WEIBO_COMPOSER, sent.getComponent());
		// At version 10350 the client receives only the webpage object, with no text.
		assertEquals("an old client gets the last object only", URL, sent.getStringExtra("weibo_webpage_url"));
		assertFalse(sent.hasExtra("weibo_text"));

		installWeibo(10351);
		sent = share(m);
		assertEquals(TITLE, sent.getStringExtra("weibo_text"));
		assertEquals(URL, sent.getStringExtra("weibo_webpage_url"));
		assertEquals(TITLE, sent.getStringExtra("weibo_webpage_text"));
		assertTrue("thumbnail of share1", sent.getByteArrayExtra("weibo_webpage_thumb").length > 0);
		assertTrue(server.statuses.isEmpty());
	}
}

/*
 * Tests WeChat sign-in. Clicking start on the login screen sends an auth request to WeChat and
 * sets AppConstants.wxlogin_do to 1. WeChat's reply is played by building WXEntryActivity from a
 * SendAuth response bundle. A good code must store the user both locally and on the stub server
 * and then open the profile. A device without WeChat only gets a toast, and used, unknown, unasked
 * or cancelled answers sign nobody in and leave wxlogin_do at 0.
 */
package com.jaldevia.user;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.jaldevia.AppTestCase;
import com.jaldevia.keeper.keeper_user;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.yundali.R;
import com.jaldevia.yundali.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/** Login asks WeChat; WeChat's answer comes to WXEntryActivity. */
public class LoginTest extends AppTestCase {
	/**
	 * This is the user id that signing in with the code wxcode-new stores, both locally and on the
	 * server.
	 */
	private static final String AHAI = "oDaLi-ahai-000000000000003Bx";

	/** Clicks 微信登录 and returns what went to WeChat (null when nothing did). */
	private static Intent clickStart() {
		login l = Robolectric.buildActivity(login.class).setup().get();
		l.findViewById(R.id.cmdstart).performClick();
		return shadowOf(l).getNextStartedActivity();
	}

	/** WeChat's answer carrying an authorization code. */
	private static WXEntryActivity answer(String code, int errCode) {
		SendAuth.Resp resp = new SendAuth.Resp();
		// The authorization code travels in the response's token field.
		resp.token = code;
		resp.errCode = errCode;
		Bundle b = new Bundle();
		resp.toBundle(b);
		return Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(b)).setup().get();
	}

	@Test
	public void theCodeSignsInStoresTheUserAndOpensTheProfile() throws Exception {
		// Registering WeChat's entry activity makes WeChat look installed. The no-WeChat test
		// leaves this out so that it gets the toast instead.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(WXAPIFactory.WECHAT_ENTRY);
		Intent asked = clickStart();
		assertEquals(1, AppConstants.wxlogin_do);
		assertEquals(WXAPIFactory.WECHAT_ENTRY, asked.getComponent());
		assertEquals(SendAuth.TYPE, asked.getIntExtra("wx_command", -1));
		assertEquals("snsapi_userinfo", asked.getStringExtra("wx_auth_scope"));

		WXEntryActivity[] answered = new WXEntryActivity[1];
		// The one-element array lets the lambda pass the built activity back out.
		answeredLater(() -> answered[0] = answer("wxcode-new", BaseResp.ERR_OK));
		WXEntryActivity entry = answered[0];
		waitFor(() -> entry.isFinishing() && AppConstants.wxlogin_do == 0);
		String[] stored = keeper_user.readDATA(app);
		assertEquals(AHAI, stored[0]);
		assertEquals("阿海", stored[1]);
		assertEquals("https://api.weixin.qq.com/headimg/wx_ahai.jpg", stored[2]);
		assertEquals("wx", stored[3]);
		synchronized (server) {
			assertEquals("阿海", server.users.get(AHAI).getString("username"));
			assertEquals(stored[2], server.users.get(AHAI).getString("userhead"));
		}
		assertEquals(0, AppConstants.wxlogin_do);
		assertTrue(entry.isFinishing());
		Intent next = shadowOf(entry).getNextStartedActivity();
		assertEquals(user.class.getName(), next.getComponent().getClassName());

		user profile = Robolectric.buildActivity(user.class, next).setup().get();
		// The profile fills its list only after a second of main-looper time, so the looper is
		// idled before waiting for the adapter.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ExpandableListView list = profile.findViewById(R.id.exlist);
		waitFor(() -> list.getExpandableListAdapter() != null);
		// Group 0, child 0 is the nickname row.
		View nickname = list.getExpandableListAdapter().getChildView(0, 0, false, null, list);
		assertEquals("阿海", ((TextView) nickname.findViewById(R.id.txthint1)).getText().toString());
	}

	@Test
	public void withoutWeChatAToastAndNoSignIn() {
		// No WeChat entry is registered in this test, so nothing is started and the flag stays 0.
		assertNull(clickStart());
		assertEquals(0, AppConstants.wxlogin_do);
		assertEquals("您的设备没有安装微信.", toast());
	}

	@Test
	public void aUsedUnknownOrUnaskedCodeSignsNobodyIn() {
		synchronized (server) {
			// Marking wxcode-new as already used makes the server refuse it, and wxcode-nobody
			// matches no user at all.
			server.usedCodes.add("wxcode-new");
		}
		for (String code : new String[] {"wxcode-new", "wxcode-nobody"}) {
			// Each round sets the flag as if sign-in had been started, because an answer is only
			// exchanged in that case.
			AppConstants.wxlogin_do = 1;
			WXEntryActivity entry = answer(code, BaseResp.ERR_OK);
			waitFor(() -> entry.isFinishing() && AppConstants.wxlogin_do == 0);
			assertNull(code, shadowOf(entry).getNextStartedActivity());
			assertTrue(entry.isFinishing());
			assertEquals(0, AppConstants.wxlogin_do);
		}
		// an answer when no sign-in was started is not exchanged at all
		answer("wxcode-extra", BaseResp.ERR_OK);
		synchronized (server) {
			assertFalse(server.usedCodes.contains("wxcode-extra"));
			assertFalse(server.users.containsKey(AHAI));
		}
		// An empty first field means that no user is stored.
		assertEquals("", keeper_user.readDATA(app)[0]);
	}

	@Test
	public void aCancelledSignInAsksNoServer() {
		AppConstants.wxlogin_do = 1;
		WXEntryActivity entry = answer(null, BaseResp.ERR_USER_CANCEL);
		waitFor(entry::isFinishing);
		assertEquals(0, AppConstants.wxlogin_do);
		// An empty request log shows that the cancel never reached the server.
		assertEquals(List.of(), server.requests);
	}
}

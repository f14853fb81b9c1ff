/*
 * Checks WeChat sharing. Web page menu items 1 and 2 send the page link to moments (scene 1) or a
 * chat (scene 0), with the URL as description and a placeholder title. The share screen sends
 * plain text when no picture is picked. Without the WeChat entry registered, the menu shows a
 * toast and starts nothing.
 */
package com.jaldevia.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jaldevia.AppTestCase;
import com.jaldevia.yundali.R;
import com.jaldevia.yundali.web;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The web page's menu (朋友圈, 微信好友) and the share screen's WeChat buttons. */
public class ShareWeixinTest extends AppTestCase {
	private static final String URL = "http://www.cardbook.example/vb.php?vid=103";

	private void installWeChat() {
		// Registering the entry activity is what makes WeChat count as installed.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(WXAPIFactory.WECHAT_ENTRY);
	}

	private web page() {
		return Robolectric.buildActivity(web.class, new Intent().putExtra("url", URL)).setup().get();
	}

	/** Picks a menu item of the page and returns what went to WeChat. */
	private static Intent menu(web page, int item) {
		page.findViewById(R.id.imgmenu_main).performClick();
		clickItem(item);
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void theLinkGoesToMomentsOrAChat() {
		installWeChat();
		web page = page();
		for (int item : new int[] {1, 2}) {
			Intent sent = menu(page, item);
			assertEquals(WXAPIFactory.WECHAT_ENTRY, sent.getComponent());
			assertEquals("1 moments, 0 chat", item == 1 ? 1 : 0, sent.getIntExtra("wx_message_scene", -1));
			assertEquals(URL, sent.getStringExtra("wx_object_url"));
			assertEquals(URL, sent.getStringExtra("wx_message_description"));
			// The page's own title has not loaded in the test, so the opening placeholder is sent.
			assertEquals("the title before the page's own arrives", "正在打开 ", sent.getStringExtra("wx_message_title"));
			assertTrue("thumbnail of share1", sent.getByteArrayExtra("wx_message_thumb").length > 0);
			assertFalse(sent.hasExtra("wx_object_text"));
		}
	}

	@Test
	public void textAloneGoesAsText() {
		installWeChat();
		share s = Robolectric.buildActivity(share.class).setup().get();
		((EditText) s.findViewById(R.id.etxtcontent1)).setText("苍山洱海，风花雪月");
		s.findViewById(R.id.layweixin2).performClick();
		Intent sent = shadowOf(s).getNextStartedActivity();
		assertEquals(WXAPIFactory.WECHAT_ENTRY, sent.getComponent());
		assertEquals(0, sent.getIntExtra("wx_message_scene", -1));
		assertEquals("苍山洱海，风花雪月", sent.getStringExtra("wx_object_text"));
		// Text alone goes as a text object, with no URL object.
		assertFalse(sent.hasExtra("wx_object_url"));
	}

	@Test
	public void withoutWeChatAToast() {
		web page = page();
		assertNull(menu(page, 1));
		assertEquals("您的设备不支持分享到微信", toast());
	}
}

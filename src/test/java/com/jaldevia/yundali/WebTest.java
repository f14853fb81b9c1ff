/*
 * Drives the web screen, which loads its url extra either as an address or as HTML text. The title
 * bar shows the page title, cut to ten characters plus "..." when longer, and menu items 2 to 5
 * cover WeChat sharing, reload, copy link and opening the browser. open() replaces the `page` and
 * `webView` fields, so the helpers always act on the screen opened last. receiveTitle() feeds the
 * title through the WebChromeClient the screen registered.
 */
package com.jaldevia.yundali;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jaldevia.AppTestCase;
import com.jaldevia.spublic.AppConstants;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebTest extends AppTestCase {
	private static final String URL = "http://www.cardbook.example/vb.php?vid=101";
	private web page;
	private WebView webView;

	private ShadowWebView open(String url) {
		page = Robolectric.buildActivity(web.class, new Intent().putExtra("url", url)).setup().get();
		webView = page.findViewById(R.id.webView1);
		return shadowOf(webView);
	}

	private String title() {
		return ((TextView) page.findViewById(R.id.txttitle)).getText().toString();
	}

	/** The page reports its title; the screen shows WebView.getTitle() (in Robolectric, the loaded address). */
	private void receiveTitle() {
		shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, webView.getTitle());
		idle();
	}

	private void menu(int item) {
		page.findViewById(R.id.imgmenu_main).performClick();
		clickItem(item);
	}

	@Test
	public void anAddressLoadsAsAPageAndItsTitleIsCutToTenCharacters() {
		ShadowWebView w = open(URL);
		assertEquals(URL, w.getLastLoadedUrl());
		// The address went through loadUrl, so no loadData call was recorded.
		assertNull(w.getLastLoadData());
		receiveTitle();
		assertEquals(webView.getTitle().substring(0, 10) + "...", title());

		open("www.a.cn");
		receiveTitle();
		assertEquals("www.a.cn", title());
	}

	/** The text is the page as written: not read as a data: URL, where '#' cuts it and '%' escapes. */
	@Test
	public void otherTextLoadsAsHtml() {
		ShadowWebView w = open("<p>苍山洱海</p>");
		assertNull(w.getLastLoadedUrl());
		assertEquals("<p>苍山洱海</p>", w.getLastLoadDataWithBaseURL().data);
		assertEquals("text/html", w.getLastLoadDataWithBaseURL().mimeType);
		assertEquals("UTF-8", w.getLastLoadDataWithBaseURL().encoding);
		// The HTML is loaded with a null base URL.
		assertNull(w.getLastLoadDataWithBaseURL().baseUrl);
		String css = "<p style=\"color:#c00\">满100%减</p>";
		// The '#' and '%' in the markup reach the WebView unchanged.
		assertEquals(css, open(css).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void openingHtmlInTheBrowserSaysItCannot() {
		open("<p>苍山洱海</p>");
		// With activity checks on, an intent no activity resolves fails as it does on a device.
		// The HTML page has no address to open, and the test expects the toast.
		shadowOf(app).checkActivities(true);
		menu(5);
		assertEquals("无法在浏览器中打开！", toast());
	}

	@Test
	public void theMenuReloadsCopiesTheLinkOpensTheBrowserAndShares() {
		ShadowWebView w = open(URL);
		menu(3);
		// The reload item calls WebView.reload exactly once.
		assertEquals(1, w.getReloadInvocations());

		menu(4);
		assertEquals(URL, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已复制链接到剪贴板！", toast());

		menu(5);
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(URL, browser.getDataString());

		// Registering the WeChat entry activity lets the share intent resolve. Per the IWXAPI
		// stub's own comment, sendReq gives false when WeChat is not installed.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(WXAPIFactory.WECHAT_ENTRY);
		receiveTitle();
		menu(2);
		assertEquals(WXAPIFactory.WECHAT_ENTRY, shadowOf(page).getNextStartedActivity().getComponent());
		// Item 2 shares to a friend, not to the timeline.
		assertFalse(AppConstants.APP_WeiXin.wx_Timeline);
		assertEquals(URL, AppConstants.APP_WeiXin.wx_url);
		assertEquals(webView.getTitle(), AppConstants.APP_WeiXin.wx_mtext);
	}

}

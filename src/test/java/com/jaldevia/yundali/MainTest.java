/*
 * Tests the main screen. It covers the card list grouped by pinyin initial with a recommended
 * group first, the mall tab, and cover downloads into the bookhead folder. It also covers the tabs
 * and menu buttons that start login, profile, setup, share and add. Finally, back finishes main
 * together with an open web page.
 */
package com.jaldevia.yundali;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevia.AppTestCase;
import com.jaldevia.alipay.viewmall;
import com.jaldevia.share.share;
import com.jaldevia.spublic.AppConstants;
import com.jaldevia.user.login;
import com.jaldevia.user.user;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainTest extends AppTestCase {

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsCardsByPinyinAndTheMallAndOpensThem() {
		signIn("1850000001", "洱海边的风");
		// Blanking the in-memory user id shows that main reads the stored user back when it is
		// created.
		AppConstants.APP_USER.user[0] = "";
		main m = Robolectric.buildActivity(main.class).setup().get();
		assertEquals("the stored user is read", "1850000001", AppConstants.APP_USER.user[0]);

		ExpandableListView exlist = m.findViewById(R.id.exlist);
		List<String> rows = new ArrayList<String>();
		View card103 = null;
		// Every flat row, headers and cards alike, is collected by its name field, and the 大理古城书店
		// card is clicked along the way.
		for (int i = 0; i < exlist.getCount(); i++) {
			View row = exlist.getAdapter().getView(i, null, exlist);
			rows.add(text(row, R.id.txtname));
			if (rows.get(i).equals("大理古城书店")) {
				card103 = row;
				exlist.performItemClick(row, i, 0);
			}
		}
		// Header rows hold the index letter, with # for names that start with a digit, and 推荐
		// heads the recommended cards.
		assertEquals(List.of("推荐", "苍山客栈", "洱海咖啡", "#", "9号院", "B", "Bamboo Bar", "D", "大理古城书店",
				"H", "蝴蝶泉茶馆", "X", "喜洲粑粑"), rows);
		Intent intent = shadowOf(m).getNextStartedActivity();
		assertEquals(viewbook.class.getName(), intent.getComponent().getClassName());
		assertEquals("103", intent.getStringExtra("vid"));
		// A card row's view id is its card id, 103 here, and that same number is passed on as vid.
		assertEquals(103, card103.getId());

		m.findViewById(R.id.laytab2).performClick();
		ListView mall = m.findViewById(R.id.listView1);
		assertEquals(View.VISIBLE, mall.getVisibility());
		assertEquals(View.GONE, exlist.getVisibility());
		assertEquals(3, mall.getCount());
		View row = mall.getAdapter().getView(1, null, mall);
		assertEquals("周城扎染围巾", text(row, R.id.txtitem));
		assertEquals("68.00元", text(row, R.id.txtcontent));
		mall.performItemClick(row, 1, 0);
		intent = shadowOf(m).getNextStartedActivity();
		assertEquals(viewmall.class.getName(), intent.getComponent().getClassName());
		assertEquals("202", intent.getStringExtra("mallvid"));
		// Covers download in the background, so the test waits until the bookhead folder holds the
		// expected count of files.
		waitFor(() -> new File(folder("bookhead")).list().length == 7);
	}

	@Test
	public void aCoverIsDownloadedOffTheMainThread() {
		main m = Robolectric.buildActivity(main.class).setup().get();
		ExpandableListView exlist = m.findViewById(R.id.exlist);
		View[] row = new View[1];
		// Flat row 8 is the 大理古城书店 card, which is book 103 in the first test's list.
		answeredLater(() -> row[0] = exlist.getAdapter().getView(8, null, exlist));
		ImageView head = row[0].findViewById(R.id.imghead);
		// The cover arrives later from a background download, so the drawable is polled until it
		// holds a bitmap.
		waitFor(() -> ((BitmapDrawable) head.getDrawable()).getBitmap() != null);
		assertEquals(60, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
		assertTrue(new File(folder("bookhead"), "book103_head").exists());
	}

	@Test
	public void controlsOpenTheirScreensAndBackClosesTheProgram() {
		main m = Robolectric.buildActivity(main.class).setup().get();
		ShadowActivity s = shadowOf(m);
		// Tab 3 opens login while nobody is signed in, and opens the profile once someone is.
		m.findViewById(R.id.laytab3).performClick();
		assertEquals(login.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		signIn("1850000001", "洱海边的风");
		m.findViewById(R.id.laytab3).performClick();
		assertEquals(user.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		m.findViewById(R.id.laytab4).performClick();
		assertEquals(setup.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		m.findViewById(R.id.imgmenu_share).performClick();
		assertEquals(share.class.getName(), s.getNextStartedActivity().getComponent().getClassName());
		m.findViewById(R.id.imgmenu_add).performClick();
		// add is started for a result, so it appears in the for-result queue rather than the plain
		// one.
		ShadowActivity.IntentForResult forResult = s.getNextStartedActivityForResult();
		assertEquals(add.class.getName(), forResult.intent.getComponent().getClassName());

		// A web page is opened first so that pressing back on main can be seen to finish it too.
		web page = Robolectric.buildActivity(web.class, new Intent().putExtra("url", "<p>x</p>")).setup().get();
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m.isFinishing());
		assertTrue(page.isFinishing());
	}
}

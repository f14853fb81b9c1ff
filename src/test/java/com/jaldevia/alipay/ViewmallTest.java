/*
 * Checks the mall item screen viewmall: its detail rows, its picture (downloaded once into the
 * cache folder, then read from that file), the fallback picture, and the buy and share actions.
 * open goes through answeredLater, so the item request must go out while the server holds its
 * answers and the main thread must not block on it. The screen is then pumped until the title
 * fills in.
 */
package com.jaldevia.alipay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevia.AppTestCase;
import com.jaldevia.yundali.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ViewmallTest extends AppTestCase {
	private viewmall item;
	private ExpandableListView exlist;

	/** Opens the item; it loads one second after creation, without holding the main thread. */
	private void open(String mallvid) {
		answeredLater(() -> {
			item = Robolectric.buildActivity(viewmall.class, new Intent().putExtra("mallvid", mallvid)).setup().get();
			exlist = item.findViewById(R.id.exlist);
			// An empty title before the looper advances shows that the load is scheduled, not run
			// during creation.
			assertEquals("nothing before the delay", "", title());
			// One second of main-looper time fires the delayed load, which sends the request that
			// answeredLater waits to see held.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		});
		// The answer is posted back from a server thread, so the looper is pumped until the title
		// is set.
		waitFor(() -> !title().isEmpty());
		assertEquals("商品详情", title());
	}

	private String title() {
		return ((TextView) item.findViewById(R.id.txttitle)).getText().toString();
	}

	/** Each child row as "item hint1[ hint2]" (hint2 is the struck-through original price). */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < exlist.getExpandableListAdapter().getGroupCount(); g++) {
			// Every group must be expanded, so the rows read from the adapter are the ones on
			// screen.
			assertTrue(exlist.isGroupExpanded(g));
			for (int c = 0; c < exlist.getExpandableListAdapter().getChildrenCount(g); c++) {
				// Child views are built straight from the adapter with a null convertView, so rows
				// are read whether or not they are scrolled into view.
				View row = exlist.getExpandableListAdapter().getChildView(g, c, false, null, exlist);
				TextView hint2 = row.findViewById(R.id.txthint2);
				rows.add(((TextView) row.findViewById(R.id.txtitem)).getText() + " " + ((TextView) row.findViewById(R.id.txthint1)).getText()
						+ (hint2.getVisibility() == View.VISIBLE ? " " + hint2.getText() : ""));
			}
		}
		return rows;
	}

	private Bitmap picture() {
		// Flat position 0 of the list is the head view, which holds imgshow.
		View head = exlist.getAdapter().getView(0, null, exlist);
		return ((BitmapDrawable) ((ImageView) head.findViewById(R.id.imgshow)).getDrawable()).getBitmap();
	}

	@Test
	public void showsTheItemAndItsPointsAndReadsThePictureFromTheCacheOnceDownloaded() throws Exception {
		File cached = new File(folder("cache"), "mall201_big");
		open("201");
		// The first row has an empty hint1, so it ends in a space. The price row shows 125.00,
		// then 158.00 from the visible hint2.
		assertEquals(List.of("苍山雪茶礼盒 ", "金额(元) 125.00 158.00", "摘要 产自苍山海拔两千米以上的茶园，清香回甘，礼盒装250克。",
				"可获积分 13分"), rows());
		// The shown picture and the bytes stored in the cache are both 240 wide, so the download
		// was written to mall201_big.
		assertEquals(240, picture().getWidth());
		byte[] stored = Files.readAllBytes(cached.toPath());
		assertEquals(240, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());

		// a different picture in the cache file is what the second opening must show
		Bitmap red = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// The cache is overwritten with a 32 by 24 red JPEG. If the second opening shows width 32,
		// the picture was read from the file rather than fetched again.
		try (FileOutputStream out = new FileOutputStream(cached)) {
			red.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		byte[] bytes = Files.readAllBytes(cached.toPath());
		open("201");
		assertEquals(32, picture().getWidth());
		assertArrayEquals("the cache file is not written again", bytes, Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void anItemWithoutAPictureShowsTheFallback() {
		open("203");
		Bitmap fallback = ((BitmapDrawable) item.getDrawable(R.drawable.bookheadbg)).getBitmap();
		assertTrue(fallback.sameAs(picture()));
		// Item 203 has no picture, so nothing is cached: the cache folder created in startApp
		// stays empty.
		assertEquals(0, new File(folder("cache")).list().length);
		// Index 3 is the points row, after the title, amount and summary rows.
		assertEquals("可获积分 26分", rows().get(3));
	}

	@Test
	public void buyOpensThePaymentAndShareItsMenu() {
		open("201");
		ShadowActivity s = shadowOf(item);
		item.findViewById(R.id.imgmenu_sure).performClick();
		// Both the menu's sure button and the buy button in the last list position start alipay
		// for a result. The loop therefore reads two started intents, each with mallvid 201 and
		// request code 10.
		exlist.getAdapter().getView(exlist.getAdapter().getCount() - 1, null, exlist).findViewById(R.id.cmdbuy).performClick();
		for (int i = 0; i < 2; i++) {
			ShadowActivity.IntentForResult pay = s.getNextStartedActivityForResult();
			assertEquals(alipay.class.getName(), pay.intent.getComponent().getClassName());
			assertEquals("201", pay.intent.getStringExtra("mallvid"));
			assertEquals(10, pay.requestCode);
		}
		item.findViewById(R.id.imgmenu_share).performClick();
		// The share menu is a list dialog with three targets.
		assertEquals("推荐商品给朋友", shadowOf(dialog()).getTitle().toString());
		assertArrayEquals(new CharSequence[] {"分享到微博", "分享到朋友圈", "分享到微信好友"}, shadowOf(dialog()).getItems());
	}
}

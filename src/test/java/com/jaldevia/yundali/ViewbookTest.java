/*
 * Opens the card screen `viewbook` for a vid and checks several things: the card head, the contact
 * rows that are not empty, the QR code image, the row actions (long-press copy, dial or text, home
 * page, share menu) and the pull-down reload. List position 0 is list_head and position 1 is the
 * card head, so data rows start at 2 and every click() position counts those two. The reload test
 * edits server.books before pulling, then checks that the screen shows the new data.
 */
package com.jaldevia.yundali;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jaldevia.AppTestCase;
import com.jaldevia.listview.sListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ViewbookTest extends AppTestCase {
	private viewbook card;
	private sListView list;

	private void open(String vid) {
		card = Robolectric.buildActivity(viewbook.class, new Intent().putExtra("vid", vid)).setup().get();
		list = card.findViewById(R.id.listView1);
		// This advances the main looper by one second inside answeredLater. waitFor then holds
		// until the list has its adapter.
		answeredLater(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)));
		waitFor(() -> list.getAdapter() != null);
	}

	private View head() {
		// Position 1 is the card head. A null convertView builds it anew on each call.
		return list.getAdapter().getView(1, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The data rows as "item content", after list_head (0) and the card head (1). */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 2; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.txtitem) + " " + text(row, R.id.txtcontent));
		}
		return rows;
	}

	private void click(int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		idle();
	}

	private void simState(int state) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(state);
	}

	@Test
	public void showsNameIntroTheNonEmptyFieldsAndTheQrCodeOfTheCardPage() throws Exception {
		open("104");
		assertEquals("喜洲粑粑", text(head(), R.id.txtname));
		assertEquals("简介:百年老店，现烤现卖", text(head(), R.id.txtshowword));
		// Card 104 has only four rows against seven for card 101, because the empty fields get no
		// row.
		assertEquals(List.of("手机 13800000004", "地址 大理市喜洲镇四方街", "主页 dali.C9E1074F5B3F9FC8EA15D152ADD07294",
				"推荐 分享名片给朋友"), rows());

		Bitmap qr = ((BitmapDrawable) ((ImageView) head().findViewById(R.id.imgzxing)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] pixels = new int[w * h];
		qr.getPixels(pixels, 0, w, 0, 0, w, h);
		// The bitmap's ARGB pixels go through ZXing: HybridBinarizer reduces them to black and
		// white, and QRCodeReader reads the encoded text.
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
		assertEquals("http://www.cardbook.example/vb.php?vid=104", decoded);
	}

	@Test
	public void allFieldsShowAndTheRowsCopyOnLongPressCallOrToastOpenTheHomePageAndTheShareMenu() {
		open("101");
		assertEquals(List.of("微信 cangshan_inn", "微博 苍山客栈", "电话 0872-2660001", "手机 13800000001", "地址 大理古城人民路18号",
				"主页 dali.38B3EFF8BAF56627478EC76A704E9B52", "推荐 分享名片给朋友"), rows());
		// Position 6 is the address row (rows run from 2: WeChat, Weibo, phone, mobile, address,
		// home page, share). The listener is called directly, with a null view.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 6, 0);
		assertEquals("大理古城人民路18号", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("已复制到剪贴板！", toast());

		ShadowActivity s = shadowOf(card);
		simState(TelephonyManager.SIM_STATE_READY);
		// Position 4 is the phone row. Its number keeps the dash, both in the title and in the
		// tel: URI.
		click(4);
		assertEquals("0872-2660001", shadowOf(dialog()).getTitle().toString());
		clickItem(0);
		assertEquals("tel:0872-2660001", s.getNextStartedActivity().getDataString());
		// Position 5 is the mobile row. Item 1 texts and item 0 dials.
		click(5);
		clickItem(1);
		Intent sms = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000001", sms.getDataString());
		clickItem(0);
		Intent dial = s.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000001", dial.getDataString());
		// Without a SIM the mobile row shows a toast and starts nothing.
		simState(TelephonyManager.SIM_STATE_ABSENT);
		click(5);
		assertEquals("您的设备不支持通话功能.", toast());
		assertNull(s.getNextStartedActivity());

		// Position 7 opens the web screen for a result, with the same card page address the QR
		// code holds.
		click(7);
		ShadowActivity.IntentForResult page = s.getNextStartedActivityForResult();
		assertEquals(web.class.getName(), page.intent.getComponent().getClassName());
		assertEquals("http://www.cardbook.example/vb.php?vid=101", page.intent.getStringExtra("url"));
		// Position 8 lists the three share targets.
		click(8);
		assertArrayEquals(new CharSequence[] {"分享到微博", "分享到朋友圈", "分享到微信好友"}, shadowOf(dialog()).getItems());
	}

	@Test
	public void pullingTheListDownReloadsTheCard() throws Exception {
		open("104");
		// Index 3 is the card opened here. Its intro changes, its mobile is cleared and a phone is
		// added, so after the reload the mobile row is gone and a phone row leads.
		server.books.get(3).put("showword", "新店开张").put("mobile", "").put("tel", "0872-2660004");
		ListAdapter before = list.getAdapter();
		// All three events share the down time t. The drag runs from y 10 to y 1500 within 100 ms,
		// a long downward pull.
		long t = SystemClock.uptimeMillis();
		answeredLater(() -> {
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 1500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 1500, 0));
		});
		// The reload installs a new adapter, so the test waits for a different instance rather
		// than for non-null.
		waitFor(() -> list.getAdapter() != before);
		assertEquals("简介:新店开张", text(head(), R.id.txtshowword));
		assertEquals(List.of("电话 0872-2660004", "地址 大理市喜洲镇四方街", "主页 dali.C9E1074F5B3F9FC8EA15D152ADD07294",
				"推荐 分享名片给朋友"), rows());
	}
}

/*
 * Tests the add screen, which posts a tag, a title, text and pictures as one request. open() fills
 * the test media store with three 1000x800 JPEGs in red, green and blue, then builds the screen.
 * pick() runs the picker through request code 9, ticks rows and feeds the picker's result back to
 * add, which leaves reduced temp_ copies in the share folder. The tests cover the posted request
 * and its uploads, the title and text prompts, a server refusal, and removing a picture with a
 * long press.
 */
package com.jaldevia.yundali;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaldevia.AppTestCase;
import com.jaldevia.share.TestMediaStore;
import com.jaldevia.share.selimg;
import com.jaldevia.share.viewimg;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

public class AddTest extends AppTestCase {
	private add screen;

	private void open() {
		TestMediaStore media = TestMediaStore.install();
		int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
		for (int i = 0; i < 3; i++)
			media.add("dali" + i + ".jpg", 1000, 800, colors[i], true);
		screen = Robolectric.buildActivity(add.class).setup().get();
	}

	/** Taps an empty slot, ticks rows in the picker as a user does and hands its answer to add. */
	private void pick(int... rows) {
		screen.findViewById(R.id.selImg1).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		// 9 is the request code that add uses when it opens the picker.
		assertEquals(9, asked.requestCode);
		selimg picker = Robolectric.buildActivity(selimg.class, asked.intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView list = picker.findViewById(R.id.lvImageList);
		for (int i : rows)
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		picker.findViewById(R.id.imgmenu_sure).performClick();
		// The picker's result is passed to add by hand, through receiveResult, under the intent
		// that add asked with.
		shadowOf(screen).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private void send(String title, String text) {
		((EditText) screen.findViewById(R.id.etxttitle)).setText(title);
		((EditText) screen.findViewById(R.id.etxtcontent)).setText(text);
		screen.findViewById(R.id.imgmenu_sure).performClick();
	}

	/** Holds a finger on the slot past the long-press time, then lifts it. */
	private void longPress(int id) {
		View v = screen.findViewById(id);
		// Earlier started screens are cleared, so the checks after the press see only what the
		// press and the lift started.
		shadowOf(screen).clearNextStartedActivities();
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Waiting 200 ms past the long-press timeout makes the touch count as a long press before
		// the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
	}

	private Bitmap slot(int id) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
	}

	private File[] temps() {
		// Sorting by name puts the copies in pick order, so temp_1_ comes before temp_2_.
		File[] files = new File(folder("share")).listFiles((d, n) -> n.startsWith("temp_"));
		Arrays.sort(files);
		return files;
	}

	private JSONArray posted(int count) throws Exception {
		synchronized (server) {
			assertEquals(count, server.posts.size());
			return count == 0 ? null : server.posts.get(0).getJSONArray("files");
		}
	}

	@Test
	public void postsTagTitleTextAndReducedPicturesAsOneRequest() throws Exception {
		signIn("oDaLi-xiaoyun-7Kp2Qw9Zt4Rm8A", "小云");
		open();
		// The picker lists the newest picture first. Row 2 is therefore red, which was added
		// first, and row 0 is blue, which was added last.
		pick(2, 0); // red, then blue
		File[] temps = temps();
		assertEquals(2, temps.length);
		assertTrue(temps[0].getName().startsWith("temp_1_") && temps[1].getName().startsWith("temp_2_"));
		screen.findViewById(R.id.selImg2).performClick();
		Intent viewer = shadowOf(screen).getNextStartedActivity();
		assertEquals(viewimg.class.getName(), viewer.getComponent().getClassName());
		assertEquals(temps[1].getPath(), viewer.getStringExtra("imgload"));

		((Spinner) screen.findViewById(R.id.spinner1)).setSelection(4);
		idle();
		send("", "周六早上八点古城南门出发。");
		assertEquals("请填写标题.", toast());
		answeredLater(() -> send("周末洱海骑行", "周六早上八点古城南门出发。"));
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("finfoadd", shadowOf(screen).getResultIntent().getStringExtra("result"));

		JSONArray files = posted(1);
		synchronized (server) {
			JSONObject post = server.posts.get(0);
			assertEquals("oDaLi-xiaoyun-7Kp2Qw9Zt4Rm8A", post.getString("userid"));
			assertEquals("活动", post.getString("tag"));
			assertEquals("周末洱海骑行", post.getString("title"));
			assertEquals("周六早上八点古城南门出发。", post.getString("mtext"));
			assertEquals(2, files.length());
			for (int i = 0; i < 2; i++) {
				assertEquals(temps[i].getName(), files.getJSONObject(i).getString("name"));
				// The server keeps each upload under the key "1/file" followed by its index.
				byte[] sent = server.uploads.get("1/file" + i);
				assertArrayEquals(Files.readAllBytes(temps[i].toPath()), sent);
				Bitmap b = BitmapFactory.decodeByteArray(sent, 0, sent.length);
				// The 1000x800 picture comes out at 500x400, half of each side with the ratio
				// kept.
				assertEquals("reduced to about 480", 500, b.getWidth());
				assertEquals(400, b.getHeight());
				// The first upload is red and the second is blue, so the red channel is near 255
				// and then near 0, allowing 8 for JPEG drift.
				assertEquals(i == 0 ? 255 : 0, Color.red(b.getPixel(250, 200)), 8);
			}
		}
	}

	@Test
	public void anEmptyTextIsAskedForAndARefusalShowsTheServersAnswer() throws Exception {
		open();
		send("出租客栈一间", "");
		assertEquals("请填写内容.", toast());
		send("出租客栈一间", "古城内，月租两千。");
		// The second send goes to the server, so the test waits until the toast is no longer the
		// earlier prompt.
		waitFor(() -> !"请填写内容.".equals(toast()));
		// Nobody is signed in during this test, so the server refuses the post and its answer
		// appears as the toast.
		assertEquals("请先登录", toast());
		posted(0);
		assertFalse(screen.isFinishing());
		// A refusal keeps the screen open and the typed text in place.
		assertEquals("古城内，月租两千。", ((EditText) screen.findViewById(R.id.etxtcontent)).getText().toString());
	}

	@Test
	public void longPressRemovesAPictureAndShiftsTheRestLeft() throws Exception {
		signIn("oDaLi-xiaoyun-7Kp2Qw9Zt4Rm8A", "小云");
		open();
		// An empty slot shows the add sign; its bitmap is kept here so later checks can compare by
		// identity.
		Bitmap empty = slot(R.id.selImg9);
		pick(0, 1, 2);
		Bitmap third = slot(R.id.selImg3);
		longPress(R.id.selImg2);
		assertNull("the lift starts no screen", shadowOf(screen).getNextStartedActivity());
		// Removing the second picture moves the third picture's bitmap object into slot 2.
		assertSame(third, slot(R.id.selImg2));
		assertSame("the freed slot shows the add sign", empty, slot(R.id.selImg3));
		// A long press on slot 3, which is now empty, opens the picker, and the next check shows
		// it opens only once.
		longPress(R.id.selImg3);
		assertEquals(9, shadowOf(screen).getNextStartedActivityForResult().requestCode);
		assertNull("an empty slot opens the picker once", shadowOf(screen).getNextStartedActivityForResult());

		send("三张变两张", "第二张删掉了");
		waitFor(screen::isFinishing);
		File[] temps = temps();
		JSONArray files = posted(1);
		assertEquals(2, files.length());
		assertEquals(temps[0].getName(), files.getJSONObject(0).getString("name"));
		// The removed copy stays on disk, so the two files sent are the first and third copies.
		assertEquals(temps[2].getName(), files.getJSONObject(1).getString("name"));
	}
}

/*
 * Checks the share screen. A picture is picked through an ACTION_PICK result and an overlay mode
 * is chosen from a list. Picture and text are composed into Mix_ files under the share folder, and
 * the result goes to the WeChat entry or the Weibo composer, seen as started intents. The
 * before-step stores one 800 by 600 JPEG of rgb(40, 150, 70) and registers both clients; Weibo
 * gets version code 10351. The pixel helpers compare against that source colour, so changed counts
 * the pixels an overlay drew.
 */
package com.jaldevia.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevia.AppTestCase;
import com.jaldevia.yundali.R;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class ShareTest extends AppTestCase {
	private share screen;

	@Before
	public void openShare() {
		// The only media item gets id 1, which pickPicture's answer URI refers to.
		TestMediaStore.install().add("erhai.jpg", 800, 600, Color.rgb(40, 150, 70), true);
		screen = Robolectric.buildActivity(share.class).setup().get();
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(WXAPIFactory.WECHAT_ENTRY);
		PackageInfo weibo = new PackageInfo();
		weibo.packageName = WeiboShareSDK.WEIBO_COMPOSER.getPackageName();
		weibo.versionCode = 10351;
		shadowOf(app.getPackageManager()).installPackage(weibo);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(WeiboShareSDK.WEIBO_COMPOSER);
	}

	private void pickPicture() {
		screen.findViewById(R.id.imgadd).performClick();
		clickItem(0);
		// Menu item 0 asks for the gallery pick with request code 0. The answer is then delivered
		// as if the user chose image 1.
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, asked.intent.getAction());
		assertEquals(0, asked.requestCode);
		Intent answer = new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1));
		shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
	}

	private void mode(int which) {
		screen.findViewById(R.id.layimgmode).performClick();
		assertEquals(List.of("版权水印", "卡片效果", "字幕效果", "MTV效果"), Arrays.asList(shadowOf(dialog()).getItems()));
		clickItem(which);
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The composed pictures in the share folder (Mix_<id>, not the Mix_t<id> step). */
	private File[] mixes() {
		// Mix_t files are excluded. Sorting by path keeps the order stable, and callers take the
		// last entry as the latest.
		File[] files = new File(folder("share")).listFiles((d, n) -> n.startsWith("Mix_") && !n.startsWith("Mix_t"));
		Arrays.sort(files);
		return files;
	}

	private Bitmap sent(String extra) {
		byte[] jpeg = shadowOf(screen).getNextStartedActivity().getByteArrayExtra(extra);
		return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
	}

	private static boolean likeSource(Bitmap b, int x, int y) {
		int c = b.getPixel(x, y);
		// A pixel counts as source when its summed channel distance is under 24. For example, (44,
		// 146, 72) gives 4 + 4 + 2 = 10 and matches, which absorbs JPEG drift.
		return Math.abs(Color.red(c) - 40) + Math.abs(Color.green(c) - 150) + Math.abs(Color.blue(c) - 70) < 24;
	}

	/** Pixels unlike the source picture in rows y0 to y1. */
	private static int changed(Bitmap b, int y0, int y1) {
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = 0; x < b.getWidth(); x++)
				n += likeSource(b, x, y) ? 0 : 1;
		return n;
	}

	@Test
	public void composesTheCardOverlayAndHandsItToWeChatMoments() {
		screen.findViewById(R.id.layweixin1).performClick();
		// With no text and no picture, the send is refused with a toast and nothing starts.
		assertEquals("文本未填写/图片未选择.", toast());
		assertNull(shadowOf(screen).getNextStartedActivity());

		pickPicture();
		Bitmap preview = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imgadd)).getDrawable()).getBitmap();
		// The preview is scaled to 400 wide; the source stays 800 wide.
		assertEquals(400, preview.getWidth());
		screen.findViewById(R.id.layweixin2).performClick();
		// With a picture but no text, the source goes out untouched and no Mix_ file is written.
		assertEquals("without text the picture goes as it is", 0, changed(sent("wx_object_image"), 0, 600));
		assertEquals(0, mixes().length);

		mode(1);
		assertEquals("卡片效果", text(R.id.txtimgmode));
		// The card mode hides the second text line.
		assertEquals(View.GONE, screen.findViewById(R.id.laycontent2).getVisibility());
		type(R.id.etxtcontent1, "洱海的早晨");
		screen.findViewById(R.id.layweixin1).performClick();

		assertEquals(1, mixes().length);
		Bitmap mix = BitmapFactory.decodeFile(mixes()[0].getPath());
		assertEquals(800, mix.getWidth());
		assertEquals(600, mix.getHeight());
		// Rows 0 to 529 keep the source. Both bottom corners (rows 545 and 595) are overdrawn,
		// which places the card band across the last 60 rows.
		assertEquals("above the band the source is kept", 0, changed(mix, 0, 530));
		assertFalse("the band covers the bottom 60 rows", likeSource(mix, 795, 595) || likeSource(mix, 5, 545));
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(WXAPIFactory.WECHAT_ENTRY, sent.getComponent());
		// layweixin1 sends to scene 1 (moments); layweixin2 sends to scene 0 (chat).
		assertEquals("moments", 1, sent.getIntExtra("wx_message_scene", -1));
		byte[] image = sent.getByteArrayExtra("wx_object_image");
		assertFalse(likeSource(BitmapFactory.decodeByteArray(image, 0, image.length), 795, 595));
	}

	@Test
	public void watermarkCaptionAndMtvDrawTheirOverlayAtTheBottom() {
		pickPicture();
		type(R.id.etxtcontent1, "欢迎来到大理");
		type(R.id.etxtcontent2, "welcome to Dali");
		for (int which : new int[] {0, 2, 3}) {
			mode(which);
			screen.findViewById(R.id.layweixin2).performClick();
			assertEquals("chat", 0, shadowOf(screen).getNextStartedActivity().getIntExtra("wx_message_scene", -1));
			File[] mixes = mixes();
			// Each mode writes a new file: mode 0 gives one file, then modes 2 and 3 bring the
			// count to 2 and 3, which equals which.
			assertEquals("a new picture for each mode", which == 0 ? 1 : which, mixes.length);
			Bitmap mix = BitmapFactory.decodeFile(mixes[mixes.length - 1].getPath());
			assertEquals("mode " + which, 0, changed(mix, 0, 300));
			// More than 200 changed pixels in rows 510 to 599 show that an overlay was drawn at
			// the bottom.
			assertTrue("mode " + which, changed(mix, 510, 600) > 200);
			// the watermark's band covers the bottom left only; caption and MTV draw text only
			assertEquals("mode " + which, which != 0, likeSource(mix, 5, 595));
			assertTrue("mode " + which, likeSource(mix, 795, 595));
		}
	}

	@Test
	public void theTranslateStandInFillsTheSecondLine() {
		mode(2);
		// The caption mode shows the translation buttons.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layfanyi).getVisibility());
		type(R.id.etxtcontent1, "欢迎来到大理");
		// Each button's answer replaces the second line. The next call waits for its own expected
		// text, so the answers cannot be confused.
		translate(R.id.cmdfanyi1, "welcome to Dali");
		translate(R.id.cmdfanyi2, "ようこそ大理");
		type(R.id.etxtcontent1, "歡迎嚟到大理");
		translate(R.id.cmdfanyi3, "welcome to Dali");
	}

	/** The answer comes while the screen goes on, and fills the second line. */
	private void translate(int button, String expected) {
		// answeredLater checks that the click does not block the main thread on the translation
		// request.
		answeredLater(() -> screen.findViewById(button).performClick());
		waitFor(() -> expected.equals(text(R.id.etxtcontent2)));
	}

	@Test
	public void weiboGetsTheTextAndTheComposedPictureWhichIsMadeOnce() {
		pickPicture();
		type(R.id.etxtcontent1, "苍山洱海");
		screen.findViewById(R.id.layweibo).performClick();
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(WeiboShareSDK.WEIBO_COMPOSER, sent.getComponent());
		assertEquals("苍山洱海", sent.getStringExtra("weibo_text"));
		byte[] image = sent.getByteArrayExtra("weibo_image");
		// With no mode chosen, the composed picture still has text drawn across its bottom rows.
		assertTrue("the caption is drawn", changed(BitmapFactory.decodeByteArray(image, 0, image.length), 510, 600) > 200);

		screen.findViewById(R.id.layweibo).performClick();
		assertNotNull(sent("weibo_image"));
		// Sending again with the same text reuses the composed file; changing the text composes a
		// second one.
		assertEquals("the composed picture is reused", 1, mixes().length);
		type(R.id.etxtcontent1, "大理古城");
		screen.findViewById(R.id.layweibo).performClick();
		assertEquals("a new text makes a new picture", 2, mixes().length);
	}

	@Test
	public void aComposedPictureThatIsGoneLeavesWeiboTheText() {
		pickPicture();
		type(R.id.etxtcontent1, "苍山洱海");
		screen.findViewById(R.id.layweibo).performClick();
		assertNotNull(sent("weibo_image"));
		// Once the composed file is deleted, the next Weibo share carries only the text.
		assertTrue(mixes()[0].delete());
		screen.findViewById(R.id.layweibo).performClick();
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals("苍山洱海", sent.getStringExtra("weibo_text"));
		assertFalse(sent.hasExtra("weibo_image"));
	}

	@Test
	public void aClearedPictureIsNotSentAgain() {
		pickPicture();
		type(R.id.etxtcontent1, "苍山洱海");
		screen.findViewById(R.id.layweixin1).performClick();
		assertNotNull(sent("wx_object_image"));
		// A long click on the picture clears it, so the following Weibo share has no image.
		screen.findViewById(R.id.imgadd).performLongClick();
		screen.findViewById(R.id.layweibo).performClick();
		assertFalse(shadowOf(screen).getNextStartedActivity().hasExtra("weibo_image"));
	}

	@Test
	public void theWidescreenCropAsksForTheShapeOfItsOutput() {
		screen.findViewById(R.id.imgadd).performClick();
		clickItem(1);
		Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
		// Cross-multiplying checks outputX : outputY equals aspectX : aspectY without division.
		// For example, 640 × 9 = 360 × 16 = 5760.
		assertEquals(crop.getIntExtra("outputX", 0) * crop.getIntExtra("aspectY", 0),
				crop.getIntExtra("outputY", 0) * crop.getIntExtra("aspectX", 0));
	}
}

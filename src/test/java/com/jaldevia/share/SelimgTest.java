/*
 * Checks the selimg picker over TestMediaStore. It lists JPEGs only, newest first, up to thirty of
 * them. It allows at most nine ticks and returns the ticked paths as the selfile result, each
 * followed by ';', in tap order. A selfile passed in comes back ticked.
 */
package com.jaldevia.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevia.AppTestCase;
import com.jaldevia.spublic.swan;
import com.jaldevia.yundali.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.time.Duration;

public class SelimgTest extends AppTestCase {
	/**
	 * Installed when the test instance is built, before startApp and before any picker opens.
	 */
	private final TestMediaStore media = TestMediaStore.install();
	private selimg picker;
	private ListView list;

	private void addJpegs(int n) {
		// Media ids follow add order from 1. With a PNG added first, p1 to p3 get ids 2 to 4.
		for (int i = 1; i <= n; i++)
			media.add("p" + i + ".jpg", 16, 12, Color.GRAY, true);
	}

	private void open(String selfile) {
		picker = Robolectric.buildActivity(selimg.class, new Intent().putExtra("selfile", selfile)).setup().get();
		list = picker.findViewById(R.id.lvImageList);
		// The adapter is set only after a one-second delay, so open advances the looper by that
		// much.
		assertNull("the list waits a second", list.getAdapter());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private CheckedTextView row(int i) {
		return list.getAdapter().getView(i, null, list).findViewById(R.id.itemChkImageInfo);
	}

	private void tap(int... rows) {
		for (int i : rows)
			list.performItemClick((View) row(i).getParent().getParent(), i, i);
	}

	private String count() {
		return ((TextView) picker.findViewById(R.id.txtselcount)).getText().toString();
	}

	private String sure() {
		picker.findViewById(R.id.imgmenu_sure).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		return shadowOf(picker).getResultIntent().getStringExtra("selfile");
	}

	private String paths(int... ids) {
		StringBuilder s = new StringBuilder();
		for (int id : ids)
			s.append(media.path(id)).append(';');
		return s.toString();
	}

	@Test
	public void listsTheNewestJpegsAndReturnsTheTickedPathsInTapOrder() {
		media.add("p0.png", 16, 12, Color.GRAY, false);
		addJpegs(3);
		open("");
		assertEquals("最新图片", ((TextView) picker.findViewById(R.id.txttitle)).getText().toString());
		assertEquals("JPEGs only, newest first", 3, list.getCount());
		assertEquals("p3.jpg", row(0).getText().toString());
		assertEquals("p1.jpg", row(2).getText().toString());
		View first = (View) row(0).getParent().getParent();
		assertEquals(swan.FormetFileSize(new File(media.path(4)).length()),
				((TextView) first.findViewById(R.id.itemTxtImageInfo)).getText().toString());
		Bitmap thumb = ((BitmapDrawable) ((ImageView) first.findViewById(R.id.itemImgImageInfo)).getDrawable()).getBitmap();
		// Color.GRAY has green 0x88. The tolerance of 4 allows for JPEG drift in the thumbnail.
		assertEquals(0x88, Color.green(thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2)), 4);

		// The taps run on p1 (id 2), p2 ticked then unticked, and p3 (id 4). The result is
		// therefore paths(2, 4), in tap order.
		tap(2, 1, 1, 0); // the second tap on row 1 unticks it
		assertTrue(row(0).isChecked());
		assertFalse(row(1).isChecked());
		// The count reads ticked over the limit of nine.
		assertEquals("2/9", count());
		assertEquals(paths(2, 4), sure());
	}

	@Test
	public void keepsTheThirtyNewestAndAtNineTicksATapCanOnlyUntick() {
		addJpegs(32);
		open("");
		assertEquals(30, list.getCount());
		// Of 32 images the newest thirty, p32 down to p3, are kept, so row 29 is p3.
		assertEquals("p3.jpg", row(29).getText().toString());
		// The tenth tap, on row 9, is refused because nine rows are already ticked.
		tap(0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		assertFalse(row(9).isChecked());
		assertEquals("9/9", count());
		// Unticking row 4 (p28) frees a slot, so the tap on row 9 (p23) now ticks. p23 is appended
		// last and p28 is dropped from the result.
		tap(4, 9);
		assertFalse(row(4).isChecked());
		assertTrue(row(9).isChecked());
		assertEquals(paths(32, 31, 30, 29, 27, 26, 25, 24, 23), sure());
	}

	@Test
	public void anEarlierPickComesBackTickedAndBackCancels() {
		addJpegs(3);
		// The preselection uses the same path-plus-';' form that sure returns.
		open(media.path(2) + ";");
		assertTrue("shown ticked", ((CheckedTextView) list.getChildAt(1).findViewById(R.id.itemChkImageInfo)).isChecked());
		assertEquals("1/9", count());
		tap(0);
		// The earlier pick (id 2) stays ahead of the newly tapped p3 (id 3).
		assertEquals(paths(2, 3), sure());

		// A second picker in the same test checks that back returns RESULT_CANCELED even after a
		// tick.
		open("");
		tap(0);
		picker.findViewById(R.id.imgmenu_back).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}

	@Test
	public void anEarlierPickMatchesItsWholePathOnceSoItCanBeDropped() {
		media.add("a.jpg", 16, 12, Color.GRAY, true);
		media.add("ba.jpg", 16, 12, Color.GRAY, true);
		// ba.jpg is id 2 and the newest, so it is row 0; a.jpg is row 1.
		open(paths(2));
		assertEquals("a.jpg is only part of ba.jpg's path", "1/9", count());
		tap(0);
		// row(0) rebinds the view, so this checks that the untick survives a fresh getView.
		assertFalse("a later bind keeps it dropped", row(0).isChecked());
		tap(1);
		assertEquals(paths(1), sure());
	}
}

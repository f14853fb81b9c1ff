/*
 * Tests the picture viewer. It writes one blue 320x180 JPEG through the test media store, then
 * opens the viewer twice: once with a path that has no file, and once with the real path. Each
 * time it reads the bitmap that the image view ends up holding.
 */
package com.jaldevia.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.jaldevia.AppTestCase;
import com.jaldevia.yundali.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ViewimgTest extends AppTestCase {

	/**
	 * A missing file leaves the image view with no drawable, so this returns null instead of
	 * failing.
	 */
	private Bitmap show(viewimg v) {
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) v.findViewById(R.id.imgshow)).getDrawable();
		return shown == null ? null : shown.getBitmap();
	}

	@Test
	public void showsThePictureAtThePathAndBackCloses() {
		TestMediaStore media = TestMediaStore.install();
		String path = media.path(media.add("erhai.jpg", 320, 180, Color.rgb(20, 90, 200), true));
		viewimg v = Robolectric.buildActivity(viewimg.class, new Intent().putExtra("imgload", path + ".gone")).setup().get();
		assertNull("a missing file shows nothing", show(v));

		v = Robolectric.buildActivity(viewimg.class, new Intent().putExtra("imgload", path)).setup().get();
		Bitmap shown = show(v);
		assertEquals(320, shown.getWidth());
		assertEquals(180, shown.getHeight());
		// JPEG compression can shift a channel slightly, so the blue value at the centre pixel may
		// differ from 200 by up to 4.
		assertEquals(200, Color.blue(shown.getPixel(160, 90)), 4);
		v.findViewById(R.id.imgmenu_back).performClick();
		assertTrue(v.isFinishing());
		// Result code 0 is RESULT_CANCELED, so the back button closes the viewer without reporting
		// a result.
		assertEquals(0, shadowOf(v).getResultCode());
	}
}

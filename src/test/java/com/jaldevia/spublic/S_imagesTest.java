/*
 * Tests s_images in three ways: compression that targets a size, saving that targets a size, and
 * downscaled decoding of a file. The compression cases use a seeded noise bitmap that no JPEG
 * quality can shrink below the limit. The decoding cases use plain grey JPEG files saved in the
 * share folder.
 */
package com.jaldevia.spublic;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jaldevia.AppTestCase;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Random;

public class S_imagesTest extends AppTestCase {
	/** Coloured noise, which no JPEG quality makes small. */
	private static Bitmap noise() {
		int[] px = new int[400 * 400];
		// The fixed seed produces the same noise on every run, so the byte counts compared below
		// stay the same.
		Random r = new Random(15);
		for (int i = 0; i < px.length; i++)
			px[i] = 0xff000000 | r.nextInt();
		return Bitmap.createBitmap(px, 400, 400, Bitmap.Config.ARGB_8888);
	}

	/** A grey w x h JPEG file. */
	private static String jpeg(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.GRAY);
		return s_images.saveBitmap(b, folder("share") + "/" + w + "x" + h + ".jpg", "jpg", 90);
	}

	@Test
	public void compressingAPictureThatStaysLargeStopsAtQualityZero() {
		// The compressed picture keeps its 400-pixel width, so lowering the quality never resizes
		// it.
		assertEquals(400, s_images.compressImage(noise(), 2).getWidth());
	}

	@Test
	public void aSavedPictureThatStaysLargeIsKeptAtTheLowestQuality() {
		Bitmap b = noise();
		ByteArrayOutputStream q0 = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 0, q0);
		assertTrue("even quality 0 is above 2 KB", q0.size() / 1024 > 2);
		String jpg = folder("share") + "/n.jpg", png = folder("share") + "/n.png";
		assertEquals(jpg, s_images.saveBitmapSize(b, jpg, "jpg", 2));
		// The saved file has exactly as many bytes as a quality-0 encoding, which shows that
		// saving ends at the lowest quality.
		assertEquals(q0.size(), new File(jpg).length());
		assertEquals("PNG has no quality to lower", png, s_images.saveBitmapSize(b, png, "png", 2));
		assertEquals(400, BitmapFactory.decodeFile(png).getWidth());
	}

	@Test
	public void aSquarePictureIsDecodedSmaller() {
		assertEquals(200, s_images.zip_images(jpeg(800, 800), 200, 200, 1024).getWidth());
	}

	@Test
	public void withNoHeightLimitAPortraitFollowsTheWidth() {
		// A height limit of 0 leaves only the width as a limit. A 300x600 picture scaled to 150
		// wide keeps its 1:2 ratio and becomes 150x300.
		Bitmap b = s_images.zip_images(jpeg(300, 600), 150, 0, 1024);
		assertEquals(150, b.getWidth());
		assertEquals(300, b.getHeight());
	}
}

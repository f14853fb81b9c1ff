/*
 * Stand-in for the Weibo Android SDK (com.sina.weibo.sdk), which no package registry serves.
 * Only the members this app calls; messages go to the Weibo client by an intent.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

public class ImageObject extends BaseMediaObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = toJpeg(bitmap);
	}

	public void toBundle(Bundle bundle) {
		bundle.putByteArray("weibo_image", imageData);
	}
}

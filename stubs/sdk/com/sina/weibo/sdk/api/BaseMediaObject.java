/*
 * Stand-in for the Weibo Android SDK (com.sina.weibo.sdk), which no package registry serves.
 * Only the members this app calls; messages go to the Weibo client by an intent.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public abstract class BaseMediaObject {
	// 写入交给微博客户端的intent
	public abstract void toBundle(Bundle bundle);

	// 图片的副本（JPEG），调用者可回收bitmap
	static byte[] toJpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}
}

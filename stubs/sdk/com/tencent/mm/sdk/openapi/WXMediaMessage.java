/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi), which no package registry serves.
 * Only the members this app calls; requests go to the WeChat client by an intent.
 */
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	// 保存缩略图的副本（JPEG），调用者可回收bitmap
	public void setThumbImage(Bitmap bitmap) {
		thumbData = toJpeg(bitmap);
	}

	void toBundle(Bundle bundle) {
		bundle.putString("wx_message_title", title);
		bundle.putString("wx_message_description", description);
		bundle.putByteArray("wx_message_thumb", thumbData);
		if (mediaObject != null) {
			mediaObject.toBundle(bundle);
		}
	}

	static byte[] toJpeg(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		return out.toByteArray();
	}

	public interface IMediaObject {
		void toBundle(Bundle bundle);
	}
}

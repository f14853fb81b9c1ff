/*
 * Stand-in for the Weibo Android SDK (com.sina.weibo.sdk), which no package registry serves.
 * Only the members this app calls; messages go to the Weibo client by an intent.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.os.Bundle;

public class WebpageObject extends BaseMediaObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		thumbData = toJpeg(bitmap);
	}

	public void toBundle(Bundle bundle) {
		bundle.putString("weibo_webpage_id", identify);
		bundle.putString("weibo_webpage_title", title);
		bundle.putString("weibo_webpage_description", description);
		bundle.putString("weibo_webpage_url", actionUrl);
		bundle.putString("weibo_webpage_text", defaultText);
		bundle.putByteArray("weibo_webpage_thumb", thumbData);
	}
}

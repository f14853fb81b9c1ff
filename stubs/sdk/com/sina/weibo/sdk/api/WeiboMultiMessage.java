/*
 * Stand-in for the Weibo Android SDK (com.sina.weibo.sdk), which no package registry serves.
 * Only the members this app calls; messages go to the Weibo client by an intent.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

// 多条消息：文字、图片、网页可同时发送
public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;

	public void toBundle(Bundle bundle) {
		if (textObject != null) {
			textObject.toBundle(bundle);
		}
		if (imageObject != null) {
			imageObject.toBundle(bundle);
		}
		if (mediaObject != null) {
			mediaObject.toBundle(bundle);
		}
	}
}

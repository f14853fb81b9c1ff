/*
 * Stand-in for the Weibo Android SDK (com.sina.weibo.sdk), which no package registry serves.
 * Only the members this app calls; messages go to the Weibo client by an intent.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

// 单条消息：一个对象
public class WeiboMessage {
	public BaseMediaObject mediaObject;

	public void toBundle(Bundle bundle) {
		if (mediaObject != null) {
			mediaObject.toBundle(bundle);
		}
	}
}

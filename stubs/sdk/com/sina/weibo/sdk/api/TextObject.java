/*
 * Stand-in for the Weibo Android SDK (com.sina.weibo.sdk), which no package registry serves.
 * Only the members this app calls; messages go to the Weibo client by an intent.
 */
package com.sina.weibo.sdk.api;

import android.os.Bundle;

public class TextObject extends BaseMediaObject {
	public String text;

	public void toBundle(Bundle bundle) {
		bundle.putString("weibo_text", text);
	}
}

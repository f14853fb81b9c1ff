/*
 * Parses a posted-status reply into created_at, id and text, with any missing field read as an
 * empty string. Callers must handle the null result.
 */
package com.jaldevia.weibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一条微博（statuses/update 的应答）
 */
public class Status {
	public String created_at;
	public String id;
	public String text;

	// 解析应答，不是JSON时返回null
	public static Status parse(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			Status status = new Status();
			status.created_at = json.optString("created_at");
			status.id = json.optString("id");
			status.text = json.optString("text");
			return status;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}

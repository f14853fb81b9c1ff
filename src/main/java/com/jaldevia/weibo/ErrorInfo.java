/*
 * Turns a Weibo error body into three string fields, with absent fields read as empty strings by
 * optString. toString gives a one-line summary.
 */
package com.jaldevia.weibo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微博接口的错误信息：{"error":..,"error_code":..,"request":..}
 */
public class ErrorInfo {
	public String error;
	public String error_code;
	public String request;

	// 解析错误内容；不是JSON时（如网络异常）整段作为error
	public static ErrorInfo parse(String jsonString) {
		ErrorInfo info = new ErrorInfo();
		try {
			JSONObject json = new JSONObject(jsonString);
			info.error = json.optString("error");
			info.error_code = json.optString("error_code");
			info.request = json.optString("request");
		} catch (JSONException e) {
			// For example, a plain message such as "timeout" becomes error "timeout", with an
			// empty code and request.
			info.error = jsonString;
			info.error_code = "";
			info.request = "";
		}
		return info;
	}

	@Override
	public String toString() {
		return "error_code: " + error_code + ", error: " + error;
	}
}

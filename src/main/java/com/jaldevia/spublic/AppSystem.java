/*
 * HTTP helpers on HttpURLConnection, plus an SD card check. Every URL passes through encodeUrl and
 * open, which set a 5 s connect timeout and a 10 s read timeout. get_json and post_json turn any
 * non-200 status or exception into the "conn-error" sentinel, while post leaves reading the reply
 * to its caller.
 */
package com.jaldevia.spublic;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络与存储
 */
public class AppSystem {
	private static final String CONN_ERROR = "conn-error";

	// GET读取，失败时返回"conn-error"
	public static String get_json(String url) {
		try {
			return body(open(url));
		} catch (Exception e) {
			e.printStackTrace();
			return CONN_ERROR;
		}
	}

	// POST表单（名称/值），失败时返回"conn-error"
	public static String post_json(String url, String[][] postdata) {
		try {
			return body(post(url, postdata));
		} catch (Exception e) {
			e.printStackTrace();
			return CONN_ERROR;
		}
	}

	// 发送POST表单并返回连接，由调用者读取应答（微博接口要读错误内容）
	public static HttpURLConnection post(String url, String[][] postdata) throws Exception {
		StringBuilder form = new StringBuilder();
		// Pairs are name then value, URL-encoded as UTF-8 and joined by &: {{"a","x y"},{"b","é"}}
		// gives a=x+y&b=%C3%A9.
		for (String[] pair : postdata) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair[0], "UTF-8")).append('=').append(URLEncoder.encode(pair[1], "UTF-8"));
		}
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return conn;
	}

	// SD卡是否可用
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		return conn;
	}

	// 应答正文，状态不是200时为"conn-error"
	private static String body(HttpURLConnection conn) throws Exception {
		// Other 2xx codes are also reported as the sentinel, just like a network failure.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return CONN_ERROR;
		}
		return readStream(conn.getInputStream());
	}

	// 读出全部内容（UTF-8）
	public static String readStream(InputStream in) throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) > 0) {
			buf.write(b, 0, n);
		}
		in.close();
		// Decoding only after all bytes are read keeps multi-byte characters intact across
		// 4096-byte chunks.
		return buf.toString("UTF-8");
	}

	// 网址中的中文、空格等按UTF-8转为%XX，其余字符不变
	static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i = url.offsetByCodePoints(i, 1)) {
			int c = url.codePointAt(i);
			// Printable ASCII, including ? & = and %, passes through unchanged, so query syntax
			// and existing escapes survive.
			if (c > ' ' && c < 0x7f) {
				sb.append((char) c);
			} else {
				// Each UTF-8 byte becomes %XX: "中" gives %E4%B8%AD and a space gives %20. Stepping
				// by code point keeps surrogate pairs together.
				for (byte b : new String(Character.toChars(c)).getBytes("UTF-8")) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
			}
		}
		return sb.toString();
	}
}


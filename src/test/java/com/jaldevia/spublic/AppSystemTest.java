/*
 * Tests AppSystem's HTTP helpers against the stub server. Non-ASCII text and spaces must become
 * UTF-8 percent escapes, and a JSON answer must echo the source text back unchanged. A missing
 * page, an unknown host and a stopped server must each give the plain answer "conn-error".
 */
package com.jaldevia.spublic;

import static org.junit.Assert.*;

import com.jaldevia.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;

import stubs.StubServer;

public class AppSystemTest extends AppTestCase {
	@Test
	public void sendsChineseAndSpacesPercentEncodedAsUtf8() throws Exception {
		assertEquals("http://h/a?q=%E5%A4%A7%E7%90%86%20ok&x=1", AppSystem.encodeUrl("http://h/a?q=大理 ok&x=1"));
		String rs = AppSystem.get_json("http://openapi.baidu.com/public/2.0/bmt/translate?client_id=k&q=欢迎来到 大理&from=zh&to=en");
		assertEquals("欢迎来到 大理", new JSONObject(rs).getJSONArray("trans_result").getJSONObject(0).getString("src"));
	}

	@Test
	public void answersConnErrorOnAnyFailure() {
		assertEquals("conn-error", AppSystem.get_json("http://www.cardbook.example/json/missing.php"));
		assertEquals("conn-error", AppSystem.get_json("http://unknown.example/json/system.php"));
		server.stop();
		// The server is restarted in finally so that later tests still have it, even when the
		// assertion fails.
		try {
			assertEquals("conn-error", AppSystem.post_json("http://www.app.example/json/user_post.php", new String[][] {{"userid", "1850000001"}, {"mobile", "13800000009"}}));
		} finally {
			server = StubServer.start();
		}
	}
}

// Stand-in for the real servers the app talks to (its own PHP hosts, the card book, the mall,
// Baidu translate, WeChat and Weibo), used by the tests and the start. Every answer is computed
// from the seed data in stubs/data and from what was posted before; nothing is canned.
package stubs;

import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * HTTP (127.0.0.1:80) and HTTPS (127.0.0.1:443) server that answers by Host header and path.
 * The public collections hold the stored state; each is a synchronized wrapper, and every request
 * is handled while holding the lock of this instance, so iterate them inside
 * {@code synchronized (server) { ... }}.
 */
public class StubServer {
	/** Name of the thread that owns the bound sockets; interrupting it stops the servers. */
	static final String OWNER = "stubs.StubServer-owner";
	static final String JSON = "application/json; charset=UTF-8";
	static final String[] USER_FIELDS = {"userid", "username", "userhead", "showword", "mobile", "email", "truename", "sex", "cardid", "address", "score", "regtime"};
	static final String[] EDITABLE = {"username", "showword", "mobile", "email", "truename", "cardid", "address"};
	static final String[] BOOK_FIELDS = {"vid", "shortname", "showword", "weixin", "weibo", "tel", "mobile", "address"};
	static final String[] MALL_FIELDS = {"vid", "mimg", "title", "tag", "tagmsg", "money1", "money2", "mtext"};

	private static StubServer running;

	/** Users by userid; each holds all of {@link #USER_FIELDS} as strings. */
	public final Map<String, JSONObject> users = Collections.synchronizedMap(new LinkedHashMap<>());
	/** Posts from post_finfo.php: {id (number), userid, tag, title, mtext, files: [{part, name, size}]}. */
	public final List<JSONObject> posts = Collections.synchronizedList(new ArrayList<>());
	/** Uploaded file bytes keyed "postId/partName", e.g. "1/file0". */
	public final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<>());
	/** Weibo statuses: {created_at, id (number), text, uid} plus lat/long when sent. */
	public final List<JSONObject> statuses = Collections.synchronizedList(new ArrayList<>());
	public final List<JSONObject> books = Collections.synchronizedList(new ArrayList<>());
	public final List<JSONObject> mall = Collections.synchronizedList(new ArrayList<>());
	public final List<JSONObject> releases = Collections.synchronizedList(new ArrayList<>());
	/** WeChat accounts {code, openid, nickname, headimg}. */
	public final List<JSONObject> wechatAccounts = Collections.synchronizedList(new ArrayList<>());
	/** WeChat codes already exchanged since the last load. */
	public final Set<String> usedCodes = Collections.synchronizedSet(new HashSet<>());
	/** WeChat access tokens handed out, to the account they belong to. */
	public final Map<String, JSONObject> wechatTokens = Collections.synchronizedMap(new LinkedHashMap<>());
	/** Weibo tokens {access_token, uid, expires (epoch seconds)}. */
	public final List<JSONObject> weiboTokens = Collections.synchronizedList(new ArrayList<>());
	/** Rows of words.tsv; the first row holds the language codes. */
	public final List<String[]> words = Collections.synchronizedList(new ArrayList<>());

	/** Every request since the last load, as host + path. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	/**
	 * Requests waiting in {@link #hold()} now, and those that waited out its 5 seconds: a test sees
	 * the app's request arrive while its screen goes on, and that nothing waited for the answer.
	 */
	public final AtomicInteger held = new AtomicInteger(), timedOut = new AtomicInteger();

	private File data;
	private Thread owner;
	private volatile CountDownLatch hold;

	/** Every answer from now on waits for {@link #release()}, at most 5 seconds. */
	public void hold() {
		hold = new CountDownLatch(1);
	}

	public void release() {
		hold.countDown();
		hold = null;
	}

	/** Starts the servers once per class loader and (re)loads the seed data on every call. */
	public static synchronized StubServer start() {
		try {
			if (running == null || !running.owner.isAlive()) {
				StubServer s = new StubServer();
				s.bind();
				running = s;
			}
			running.load();
			return running;
		} catch (Exception e) {
			throw new IllegalStateException("stub server failed to start: " + e, e);
		}
	}

	/** Stops both servers; a later {@link #start()} binds again. */
	public void stop() {
		synchronized (StubServer.class) {
			owner.interrupt();
			try {
				owner.join(10000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			if (running == this)
				running = null;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer s = start();
		System.out.println("StubServer listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), data " + s.data.getAbsolutePath());
		s.owner.join();
	}

	private void bind() throws Exception {
		// a server started from another class loader (another Robolectric sandbox) gives way
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (OWNER.equals(t.getName())) {
				t.interrupt();
				t.join(10000);
			}
		ExecutorService pool = Executors.newCachedThreadPool();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer https;
		try {
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		} catch (Exception e) {
			http.stop(0);
			throw e;
		}
		for (HttpServer s : new HttpServer[] {http, https}) {
			s.createContext("/", this::handle);
			s.setExecutor(pool);
			s.start();
		}
		owner = new Thread(() -> {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				// asked to stop
			}
			http.stop(0);
			https.stop(0);
			pool.shutdown();
		}, OWNER);
		owner.setDaemon(true);
		owner.start();
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "stubs/keystore.jks"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		// plain "TLS": inside Robolectric Conscrypt comes first and must provide the context
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private synchronized void load() throws Exception {
		data = new File(System.getProperty("stubs.data", "stubs/data"));
		users.clear();
		JSONObject u = new JSONObject(read("users.json"));
		for (String id : keys(u)) {
			JSONObject user = u.getJSONObject(id);
			user.put("userid", id);
			for (String f : USER_FIELDS)
				user.put(f, user.optString(f, ""));
			users.put(id, user);
		}
		fill(books, new JSONArray(read("books.json")));
		fill(mall, new JSONArray(read("mall.json")));
		fill(releases, new JSONArray(read("releases.json")));
		fill(wechatAccounts, new JSONObject(read("wechat.json")).getJSONArray("accounts"));
		fill(weiboTokens, new JSONArray(read("weibo.json")));
		words.clear();
		for (String line : read("words.tsv").split("\r?\n"))
			if (!line.isBlank())
				words.add(line.split("\t", -1));
		if (hold != null)
			release();
		posts.clear();
		uploads.clear();
		statuses.clear();
		usedCodes.clear();
		requests.clear();
		timedOut.set(0);
		wechatTokens.clear();
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(data, name).toPath()), UTF_8);
	}

	private static List<String> keys(JSONObject o) {
		List<String> list = new ArrayList<>();
		o.keys().forEachRemaining(list::add);
		return list;
	}

	private static void fill(List<JSONObject> list, JSONArray a) throws Exception {
		list.clear();
		for (int i = 0; i < a.length(); i++)
			list.add(a.getJSONObject(i));
	}

	// ---- request handling ----

	/** An answer: status code, content type and body. */
	static class Res {
		final int code;
		final String type;
		final byte[] body;

		Res(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}

		Res(int code, String json) {
			this(code, JSON, json.getBytes(UTF_8));
		}
	}

	/** One part of a multipart body. */
	static class Part {
		String name, filename, type, encoding;
		byte[] body;

		String text() {
			String cs = param(type, "charset");
			return new String(body, cs == null || !Charset.isSupported(cs) ? UTF_8 : Charset.forName(cs));
		}
	}

	/** A parsed request: host without port, decoded path, parameters and uploaded files. */
	static class Req {
		final String host, path;
		final boolean secure;
		final Headers headers;
		final Map<String, String> p = new LinkedHashMap<>();
		final List<Part> files = new ArrayList<>();

		Req(HttpExchange ex) throws IOException {
			headers = ex.getRequestHeaders();
			String h = headers.getFirst("Host");
			secure = ex instanceof HttpsExchange;
			host = h == null ? "" : h.trim().toLowerCase(Locale.ROOT).replaceFirst(":\\d*$", "");
			path = ex.getRequestURI().getPath();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = headers.getFirst("Content-Type");
			String lower = type == null ? "" : type.toLowerCase(Locale.ROOT);
			if (lower.startsWith("multipart/")) {
				for (Part part : multipart(body, type))
					if (part.filename != null)
						files.add(part);
					else
						p.put(part.name, part.text());
			} else if (body.length > 0 && (lower.isEmpty() || lower.contains("x-www-form-urlencoded")))
				form(new String(body, ISO_8859_1), p);
		}

		String get(String name) {
			String v = p.get(name);
			return v == null ? "" : v;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Req r = new Req(ex);
			requests.add(r.host + r.path);
			CountDownLatch h = hold;
			if (h != null) {
				held.incrementAndGet();
				if (!h.await(5, TimeUnit.SECONDS))
					timedOut.incrementAndGet();
				held.decrementAndGet();
			}
			Res res;
			synchronized (this) {
				res = route(r);
			}
			if (res == null)
				res = new Res(404, "text/plain; charset=UTF-8", ("not found: " + r.host + r.path).getBytes(UTF_8));
			send(ex, res);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, new Res(500, "text/plain; charset=UTF-8", e.toString().getBytes(UTF_8)));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, Res res) throws IOException {
		ex.getResponseHeaders().set("Content-Type", res.type);
		ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
		if (res.body.length > 0)
			ex.getResponseBody().write(res.body);
	}

	private Res route(Req r) throws Exception {
		// a user's personal data and the update info go over https only
		if (!r.secure && (r.path.startsWith("/json/user_") || r.path.equals("/json/system.php")))
			return new Res(403, "text/plain; charset=UTF-8", "https only".getBytes(UTF_8));
		switch (r.host + r.path) {
		case "www.app-host.example/json/system.php":
			return system();
		case "www.app-host.example/json/user_open.php":
			return userOpen(r);
		case "api.app.example/json/post_finfo.php":
			return postInfo(r);
		case "www.app.example/json/user_get.php":
			JSONObject u = users.get(r.get("userid"));
			return u == null ? jsonrs() : jsonrs(pick(u, USER_FIELDS));
		case "www.app.example/json/user_post.php":
			return userPost(r);
		case "www.cardbook.example/json/get_book.php":
			return one(books, r.get("vid"), BOOK_FIELDS);
		case "www.cardbook.example/json/get_booklist.php":
			return all(books, "vid", "shortname", "tag", "head", "recommend");
		case "www.mall.example/json/get_mall.php":
			return one(mall, r.get("vid"), MALL_FIELDS);
		case "www.mall.example/json/get_malllist.php":
			return all(mall, "vid", "title", "money2");
		case "openapi.baidu.com/public/2.0/bmt/translate":
			return translate(r);
		case "api.weixin.qq.com/sns/oauth2/access_token":
			return wechatToken(r);
		case "api.weixin.qq.com/sns/userinfo":
			return wechatUser(r);
		case "api.weibo.com/2/statuses/update.json":
			return weiboUpdate(r);
		default:
			String[][] pictures = {{"books.example", "/upload/bookhead/"}, {"www.mall.example", "/upload/mall/"}, {"api.weixin.qq.com", "/headimg/"}};
			for (String[] pic : pictures)
				if (r.host.equals(pic[0]) && r.path.startsWith(pic[1]))
					return picture(r.path.substring(pic[1].length()));
			return null;
		}
	}

	// ---- the app's own servers ----

	private Res system() throws Exception {
		JSONObject newest = null;
		for (JSONObject v : releases)
			if (newest == null || v.optString("vertime").compareTo(newest.optString("vertime")) > 0)
				newest = v;
		return newest == null ? jsonrs() : jsonrs(pick(newest, "version", "vertime", "verurl", "versize"));
	}

	private Res userOpen(Req r) throws Exception {
		String id = r.get("userid").trim();
		if (id.isEmpty())
			return rs(-1, "缺少用户ID");
		JSONObject u = users.get(id);
		if (u == null) {
			u = new JSONObject();
			for (String f : USER_FIELDS)
				u.put(f, "");
			u.put("userid", id).put("username", r.get("username")).put("userhead", r.get("userhead")).put("showword", r.get("showword"));
			u.put("score", "0").put("regtime", String.valueOf(System.currentTimeMillis() / 1000));
			users.put(id, u);
			return rs(1, "注册成功");
		}
		for (String f : new String[] {"username", "userhead"})
			if (r.p.containsKey(f))
				u.put(f, r.get(f));
		if (!r.get("showword").isEmpty())
			u.put("showword", r.get("showword"));
		return rs(0, "登录成功");
	}

	private Res postInfo(Req r) throws Exception {
		if (!users.containsKey(r.get("userid")))
			return rs(0, "请先登录");
		if (r.get("title").trim().isEmpty() || r.get("mtext").trim().isEmpty())
			return rs(0, "标题或内容不能为空");
		int id = posts.size() + 1;
		JSONArray files = new JSONArray();
		for (Part f : r.files) {
			files.put(new JSONObject().put("part", f.name).put("name", f.filename).put("size", f.body.length));
			uploads.put(id + "/" + f.name, f.body);
		}
		posts.add(new JSONObject().put("id", id).put("userid", r.get("userid")).put("tag", r.get("tag"))
				.put("title", r.get("title")).put("mtext", r.get("mtext")).put("files", files));
		return rs(1, "发布成功");
	}

	private Res userPost(Req r) throws Exception {
		JSONObject u = users.get(r.get("userid"));
		String field = null;
		for (String f : EDITABLE)
			if (field == null && r.p.containsKey(f))
				field = f;
		if (u == null || field == null) {
			JSONObject e = new JSONObject().put("rscode", -1).put("rsstr", u == null ? "用户不存在" : "参数错误");
			return jsonrs(e.put("userid", "").put("username", "").put("userhead", ""));
		}
		String value = r.get(field).trim();
		u.put(field, value);
		if (field.equals("cardid")) {
			int at = value.length() == 18 ? 16 : value.length() == 15 ? 14 : -1;
			if (at >= 0 && Character.isDigit(value.charAt(at)))
				u.put("sex", (value.charAt(at) - '0') % 2 == 1 ? "男" : "女");
		}
		return jsonrs(new JSONObject().put("rscode", 1).put("rsstr", "修改成功")
				.put("userid", u.getString("userid")).put("username", u.getString("username")).put("userhead", u.getString("userhead")));
	}

	private static Res one(List<JSONObject> list, String vid, String... fields) throws Exception {
		JSONObject o = find(list, "vid", vid);
		return o == null ? jsonrs() : jsonrs(pick(o, fields));
	}

	private static Res all(List<JSONObject> list, String... fields) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : list)
			out.add(pick(o, fields));
		return jsonrs(out.toArray(new JSONObject[0]));
	}

	private Res picture(String name) throws IOException {
		File f = new File(new File(data, "img"), name);
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !f.isFile())
			return null;
		return new Res(200, "image/jpeg", Files.readAllBytes(f.toPath()));
	}

	// ---- Baidu translate ----

	private Res translate(Req r) throws Exception {
		// Any non-empty client_id is accepted here, whereas Baidu's service checks it against its
		// registered keys. The translation itself is only a greedy lookup in words.tsv that keeps
		// unmatched text, not machine translation.
		if (r.get("client_id").isEmpty())
			return new Res(200, new JSONObject().put("error_code", "52003").put("error_msg", "UNAUTHORIZED USER").toString());
		List<String> langs = words.isEmpty() ? List.of() : Arrays.asList(words.get(0));
		int from = langs.indexOf(r.get("from")), to = langs.indexOf(r.get("to"));
		if (from < 0 || to < 0)
			return new Res(200, new JSONObject().put("error_code", "58001").put("error_msg", "INVALID TO LANGUAGE").toString());
		JSONArray result = new JSONArray();
		for (String line : r.get("q").split("\r?\n"))
			if (!line.isEmpty())
				result.put(new JSONObject().put("src", line).put("dst", translate(line, from, to, langs)));
		return new Res(200, new JSONObject().put("from", r.get("from")).put("to", r.get("to")).put("trans_result", result).toString());
	}

	/** Greedy longest match of the source column, left to right; unmatched characters stay. */
	private String translate(String q, int from, int to, List<String> langs) {
		boolean fromEn = langs.get(from).equals("en"), toEn = langs.get(to).equals("en");
		List<String> pieces = new ArrayList<>();
		StringBuilder run = new StringBuilder();
		for (int i = 0; i < q.length();) {
			String[] best = null;
			for (String[] w : words.subList(1, words.size())) {
				String s = w.length > Math.max(from, to) ? w[from] : "";
				int end = i + s.length();
				if (s.isEmpty() || !q.regionMatches(fromEn, i, s, 0, s.length()) || best != null && best[from].length() >= s.length())
					continue;
				if (fromEn && end < q.length() && Character.isLetter(q.charAt(end)) && Character.isLetter(s.charAt(s.length() - 1)))
					continue;
				best = w;
			}
			if (best != null) {
				flush(run, pieces);
				pieces.add(best[to]);
				i += best[from].length();
				continue;
			}
			char c = q.charAt(i++);
			if (Character.isLetterOrDigit(c) || Character.isSurrogate(c))
				run.append(c);
			else {
				flush(run, pieces);
				if (!Character.isWhitespace(c) || !toEn && !fromEn)
					pieces.add(String.valueOf(c));
			}
		}
		flush(run, pieces);
		StringBuilder out = new StringBuilder();
		for (String piece : pieces)
			if (!piece.isEmpty()) {
				if (toEn && out.length() > 0 && Character.isLetterOrDigit(piece.codePointAt(0)))
					out.append(' ');
				out.append(piece);
			}
		return out.toString();
	}

	private static void flush(StringBuilder run, List<String> pieces) {
		if (run.length() > 0)
			pieces.add(run.toString());
		run.setLength(0);
	}

	// ---- WeChat ----

	private Res wechatToken(Req r) throws Exception {
		String code = r.get("code");
		JSONObject account = find(wechatAccounts, "code", code);
		// Only the code is checked here, and appid, secret and grant_type are ignored, whereas
		// WeChat's endpoint rejects a call without a valid appid and secret.
		if (code.isEmpty() || account == null || !usedCodes.add(code))
			return new Res(200, new JSONObject().put("errcode", 40029).put("errmsg", "invalid code").toString());
		String token = token(), refresh = token();
		// Tokens handed out here never expire, although expires_in reports 7200 seconds as
		// WeChat's does.
		wechatTokens.put(token, account);
		return new Res(200, new JSONObject().put("access_token", token).put("expires_in", 7200).put("refresh_token", refresh)
				.put("openid", account.getString("openid")).put("scope", "snsapi_userinfo").toString());
	}

	private Res wechatUser(Req r) throws Exception {
		JSONObject a = wechatTokens.get(r.get("access_token"));
		if (a == null || !a.getString("openid").equals(r.get("openid")))
			return new Res(200, new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential").toString());
		return new Res(200, new JSONObject().put("openid", a.getString("openid")).put("nickname", a.getString("nickname"))
				.put("sex", a.optInt("sex", 1)).put("headimgurl", "https://api.weixin.qq.com/headimg/" + a.getString("headimg")).toString());
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "") + Long.toHexString(System.nanoTime());
	}

	// ---- Weibo ----

	private Res weiboUpdate(Req r) throws Exception {
		String token = r.get("access_token"), auth = r.headers.getFirst("Authorization");
		if (token.isEmpty() && auth != null && auth.startsWith("OAuth2 "))
			token = auth.substring(7).trim();
		JSONObject t = find(weiboTokens, "access_token", token);
		String request = "\"request\":\"/2/statuses/update.json\"}";
		if (token.isEmpty() || t == null || t.optLong("expires") < System.currentTimeMillis() / 1000)
			return new Res(403, "{\"error\":\"invalid_access_token\",\"error_code\":21332," + request);
		String text = r.get("status");
		if (text.trim().isEmpty())
			return new Res(400, "{\"error\":\"content is null!\",\"error_code\":20008," + request);
		SimpleDateFormat fmt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
		fmt.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		String created = fmt.format(new Date());
		String uid = t.optString("uid");
		// Status ids here count up from 1. The answer carries only created_at, id, text and
		// user.id, far fewer fields than a status from Weibo itself.
		long id = statuses.size() + 1;
		JSONObject s = new JSONObject().put("created_at", created).put("id", id).put("text", text).put("uid", uid);
		for (String f : new String[] {"lat", "long"})
			if (!r.get(f).isEmpty())
				s.put(f, r.get(f));
		statuses.add(s);
		// the app only accepts an answer that starts with {"created_at"
		return new Res(200, "{\"created_at\":" + JSONObject.quote(created) + ",\"id\":" + id + ",\"text\":" + JSONObject.quote(text)
				+ ",\"user\":{\"id\":" + (uid.matches("\\d{1,18}") ? uid : JSONObject.quote(uid)) + "}}");
	}

	// ---- helpers ----

	private static Res rs(int code, String text) throws Exception {
		return jsonrs(new JSONObject().put("rscode", code).put("rsstr", text));
	}

	private static Res jsonrs(JSONObject... items) throws Exception {
		return new Res(200, new JSONObject().put("jsonrs", new JSONArray(Arrays.asList(items))).toString());
	}

	/** The first object in list whose key holds value, or null. */
	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list)
			if (o.optString(key).equals(value))
				return o;
		return null;
	}

	/** A copy of the named fields of o, each as a string ("" when missing). */
	private static JSONObject pick(JSONObject o, String... fields) throws Exception {
		JSONObject out = new JSONObject();
		for (String f : fields)
			out.put(f, o.optString(f, ""));
		return out;
	}

	/** Adds the pairs of an application/x-www-form-urlencoded string to m. */
	static void form(String s, Map<String, String> m) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (!kv.isEmpty())
				m.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
		}
	}

	/** Percent-decodes as UTF-8; characters below 256 that are not escaped are taken as raw bytes. */
	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1, lo = hi < 0 ? -1 : Character.digit(s.charAt(i + 2), 16);
			if (c == '+')
				b.write(' ');
			else if (c == '%' && lo >= 0) {
				b.write(hi * 16 + lo);
				i += 2;
			} else if (c < 256)
				b.write(c);
			else {
				int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
				b.writeBytes(s.substring(i, end).getBytes(UTF_8));
				i = end - 1;
			}
		}
		return b.toString(UTF_8);
	}

	/** The value of parameter key in a header like {@code form-data; name="a"; filename="b"}. */
	static String param(String header, String key) {
		if (header == null)
			return null;
		Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + key + "\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))").matcher(header);
		return m.find() ? m.group(1) != null ? m.group(1) : m.group(2) : null;
	}

	/** Splits a multipart body into its parts (bytes kept as sent, base64 parts decoded). */
	static List<Part> multipart(byte[] body, String type) {
		List<Part> parts = new ArrayList<>();
		String boundary = param(type, "boundary");
		if (boundary == null)
			return parts;
		byte[] delim = ("\r\n--" + boundary).getBytes(ISO_8859_1);
		int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
		if (pos < 0)
			return parts;
		pos += delim.length - 2;
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			int eol = indexOf(body, "\r\n".getBytes(ISO_8859_1), pos);
			if (eol < 0)
				break;
			pos = eol + 2;
			int start, blank = body.length > pos + 1 && body[pos] == '\r' && body[pos + 1] == '\n' ? pos : indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), pos);
			if (blank < 0)
				break;
			String head = blank == pos ? "" : new String(body, pos, blank - pos, UTF_8);
			start = blank == pos ? pos + 2 : blank + 4;
			int end = indexOf(body, delim, start);
			if (end < 0)
				break;
			Part part = new Part();
			for (String line : head.split("\r\n")) {
				int colon = line.indexOf(':');
				String name = colon < 0 ? "" : line.substring(0, colon).trim().toLowerCase(Locale.ROOT), value = line.substring(colon + 1).trim();
				if (name.equals("content-disposition")) {
					part.name = param(value, "name");
					part.filename = param(value, "filename");
				} else if (name.equals("content-type"))
					part.type = value;
				else if (name.equals("content-transfer-encoding"))
					part.encoding = value;
			}
			part.body = Arrays.copyOfRange(body, start, end);
			if ("base64".equalsIgnoreCase(part.encoding))
				part.body = Base64.getMimeDecoder().decode(part.body);
			if (part.name != null)
				parts.add(part);
			pos = end + delim.length;
		}
		return parts;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}

// Stands in for the app's backend: an HTTP server (JDK com.sun.net.httpserver) reached through the JVM's HTTP proxy setting.
package com.daldator.server;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Start with Backend.start() (port: system property http.proxyPort, default 18731; seed: stubs/server/.../seed.json
 * relative to the working directory, or -Dbackend.seed=FILE). The one running instance is kept in the system properties,
 * so every class loader (each Robolectric sandbox) reaches the same state through these static methods.
 */
public final class Backend {
	static final String KEY = "com.daldator.server.Backend";
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mPwWR+AFTEMLQkAVKhSwf/HEg8AAAAASUVORK5CYII=");
	/** Routes whose answers the app caches as its user data (AppPreferences.setUserData): the caller's user keys are added to them. */
	static final Set<String> CACHED = new HashSet<>(Arrays.asList("App/ad", "App/adnews", "Station/imgs", "Station/addsub", "Mymoney/adds", "Money/ryb", "Ryb/add",
		"Lianlian/order_topUp", "Lianlian/order_cashIn", "Ll/bankcardbind", "Ll/bankcardunbind"));
	static Db db;
	static HttpServer server;
	static volatile long last;

	public static void start() { ctl("start"); }

	/** Reseeds the state from the data file. */
	public static void reset() { ctl("reset"); }

	/** The last SMS code issued to a mobile, or null. */
	public static String code(String mobile) { return (String) ctl("code", mobile); }

	/** Marks a top-up (or coin) order paid and credits it; false if unknown or already paid. */
	public static boolean markPaid(String noOrder) { return (Boolean) ctl("paid", noOrder); }

	/** Approves a user's pending ("3") certifications. */
	public static void approve(String userId) { ctl("approve", userId); }

	/** A field of the newest row of a table whose key equals value, or null. */
	public static String field(String table, String key, String value, String field) { return (String) ctl("field", table, key, value, field); }

	/** Sets a field of the row with that id; false if there is none. */
	public static boolean set(String table, String id, String key, String value) { return (Boolean) ctl("set", table, id, key, value); }

	/** A table as JSON array text (tables: see Db.DEF). */
	public static String rows(String table) { return (String) ctl("rows", table); }

	/** Milliseconds since the backend last answered or took a request. */
	public static long quiet() { return (Long) ctl("quiet"); }

	public static void main(String[] a) {
		start();
		System.out.println("[backend] listening on 127.0.0.1:" + System.getProperty("http.proxyPort", "18731"));
	}

	@SuppressWarnings("unchecked")
	static Object ctl(Object... a) {
		Function<Object[], Object> f;
		synchronized (System.getProperties()) {
			f = (Function<Object[], Object>) System.getProperties().get(KEY);
			if (f == null) {
				boot();
				System.getProperties().put(KEY, f = new Function<Object[], Object>() {
					public Object apply(Object[] x) { return op(x); }
				});
			}
		}
		return f.apply(a);
	}

	static synchronized void boot() {
		db = new Db(Paths.get(System.getProperty("backend.seed", "stubs/server/com/daldator/server/seed.json")));
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(System.getProperty("http.proxyPort", "18731"))), 50);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		server.createContext("/", Backend::handle);
		server.start();
	}

	static synchronized Object op(Object[] a) {
		String[] s = new String[5];
		for (int i = 1; i < a.length; i++) s[i] = (String) a[i];
		switch ((String) a[0]) {
		case "reset":
			db = new Db(db.seed);
			return null;
		case "code":
			return db.codes.get(s[1]);
		case "paid":
			return Api.markPaid(db, s[1]);
		case "approve": {
			JSONObject u = db.user(s[1]);
			for (String k : new String[] { "identity_auth", "license_auth", "address_auth", "permit_auth" }) if (u != null && u.optString(k).equals("3")) Db.put(u, k, "1");
			return null;
		}
		case "field": {
			JSONObject r = db.one(s[1], s[2], s[3]);
			return r == null ? null : r.optString(s[4]);
		}
		case "set": {
			JSONObject r = db.get(s[1], s[2]);
			if (r != null) Db.put(r, s[3], s[4]);
			return r != null;
		}
		case "quiet":
			return (System.nanoTime() - last) / 1000000;
		case "rows":
			return new JSONArray(db.all(s[1])).toString();
		}
		return null;
	}

	static void handle(HttpExchange x) throws IOException {
		last = System.nanoTime();
		byte[] out;
		String type = "application/json; charset=utf-8";
		int code = 200;
		URI u = x.getRequestURI();
		String path = u.getPath();
		byte[] body = x.getRequestBody().readAllBytes();
		synchronized (Backend.class) {
			if (path.startsWith("/api/")) {
				String[] p = path.split("/");
				String r = p.length > 3 ? p[2] + "/" + p[3] : "";
				Api.Q q = new Api.Q();
				JSONObject o;
				try {
					form(u.getRawQuery(), q);
					String ct = x.getRequestHeaders().getFirst("Content-Type");
					if (ct != null && ct.startsWith("multipart/")) multipart(body, ct, q);
					else form(new String(body, UTF_8), q);
					o = Api.call(db, r, q);
				} catch (RuntimeException e) {
					e.printStackTrace();
					o = Api.err("5001");
				}
				if (o == null) o = Api.err("4041");
				JSONObject me = db.user(q.s("user_id"));
				if (me != null && CACHED.contains(r) && o.optString("errcode").equals("0")) Api.with(o, me);
				out = o.toString().getBytes(UTF_8);
			} else {
				String p = path.replaceFirst("-m\\d+x\\d+$", "");
				out = db.files.get(p);
				if (out != null || p.startsWith("/img/")) {
					if (out == null) out = PNG;
					type = p.matches(".*\\.jpe?g$") ? "image/jpeg" : "image/png";
				} else if (p.matches(".*\\.(png|jpe?g|gif)$")) {
					code = 404;
					out = new byte[0];
					type = "text/plain";
				} else {
					type = "text/html; charset=utf-8";
					out = "<html><body><h3>苗如意</h3></body></html>".getBytes(UTF_8);
				}
			}
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		if (out.length > 0) x.getResponseBody().write(out);
		x.close();
		last = System.nanoTime();
	}

	static void form(String s, Api.Q q) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int e = kv.indexOf('=');
			if (e > 0) q.f.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
		}
	}

	static void multipart(byte[] body, String ct, Api.Q q) {
		String b = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0) continue;
			String head = part.substring(0, h), data = part.substring(h + 4);
			if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
			String name = attr(head, "name"), fn = attr(head, "filename");
			if (fn != null || "file[]".equals(name)) q.files.add(db.store(fn == null ? "f.png" : fn, data.getBytes(ISO_8859_1)));
			else if (name != null) q.f.put(name, new String(data.getBytes(ISO_8859_1), UTF_8));
		}
	}

	static String attr(String head, String k) {
		Matcher m = Pattern.compile("[; ]" + k + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}
}

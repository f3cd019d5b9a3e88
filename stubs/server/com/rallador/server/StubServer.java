package com.rallador.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the app's back-end server, written for this project (the real one can't be had).
 * It serves both call styles the app uses: REST paths ("api/...", GET or POST, parameters in the
 * query or the form body) replying {stacode, message, data[, count]}, and the Entrance
 * ("index.php?c=data_interface&m=Entrance", POST, form field Data holding JSON whose "function"
 * names the operation) replying {status, stacode, message, data}. State lives in {@link Store}.
 * Run alone: see the README.
 */
public final class StubServer {
	/** One endpoint: computes the reply from the request and the store. */
	public interface Endpoint {
		Reply handle(Req req) throws Exception;
	}

	private static StubServer running;

	public Store store;
	private final HttpServer http;
	private final Map<String, Endpoint> rest = new HashMap<>();
	private final Map<String, Endpoint> entrance = new HashMap<>();

	public StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		reset();
	}

	/** Forgets every write: fresh state from the seed data, endpoints registered on it. */
	public synchronized void reset() {
		store = new Store();
		rest.clear();
		entrance.clear();
		for (Api api : Api.ALL) {
			api.register(this);
		}
	}

	/** Adds a REST endpoint, e.g. "api/user/get_home_user". */
	public void rest(String path, Endpoint endpoint) {
		rest.put(path, endpoint);
	}

	/** The REST endpoint at a path, for one that wraps it. */
	public Endpoint endpoint(String path) {
		return rest.get(path);
	}

	/** Adds an Entrance function, e.g. "user_login". */
	public void entrance(String function, Endpoint endpoint) {
		entrance.put(function, endpoint);
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/**
	 * Starts the server once in this class loader on a free port of 127.0.0.1 and points the app
	 * at it (system property server.url), before the app's ConstantsNetwork reads it.
	 */
	public static synchronized StubServer startForTests() {
		if (running == null) {
			try {
				running = new StubServer(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			running.http.start();
		}
		System.setProperty("server.url", running.url());
		return running;
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.awt.headless", "true"); // pictures are drawn without a display, as under the tests
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.http.start();
		System.out.println("server replacement at " + server.url());
	}

	private synchronized Endpoint find(boolean isEntrance, Req req, String path) {
		if (!isEntrance) {
			return rest.get(path);
		}
		String function = req.data.has("function") ? req.data.get("function").getAsString()
				: req.data.has("Function") ? req.data.get("Function").getAsString() : "";
		return entrance.get(function);
	}

	private void serve(HttpExchange ex) throws IOException {
		Reply reply;
		int status = 200;
		byte[] body;
		String type = "application/json; charset=utf-8";
		try {
			Req req = Req.read(ex);
			req.store = store;
			// From the request line as sent, without its leading slashes: a "//api/..." target (a
			// base URL's slash plus a path's own) reaches "api/..." as on a web server.
			String path = ex.getRequestURI().toString().split("\\?")[0].replaceFirst("^/+", "");
			boolean isEntrance = path.equals("index.php") && "Entrance".equals(req.query.get("m"));
			Endpoint endpoint = find(isEntrance, req, path);
			if (endpoint == null) {
				status = 404;
				body = ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			} else {
				reply = endpoint.handle(req);
				status = reply.status;
				if (reply.raw != null) {
					body = reply.raw;
					type = reply.rawType;
				} else {
					body = reply.toJson(isEntrance).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A request: query and form parameters, the Entrance Data object, uploaded files. */
	public static final class Req {
		public final Map<String, String> query = new LinkedHashMap<>();
		/** Query and form parameters together (form wins). */
		public final Map<String, String> params = new LinkedHashMap<>();
		public final Map<String, byte[]> files = new LinkedHashMap<>();
		public JsonObject data = new JsonObject();
		public String method;
		Store store;

		static Req read(HttpExchange ex) throws IOException {
			Req req = new Req();
			req.method = ex.getRequestMethod();
			parseForm(ex.getRequestURI().getRawQuery(), req.query);
			req.params.putAll(req.query);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("multipart/form-data")) {
				Multipart.parse(body, type.substring(type.indexOf("boundary=") + 9), req.params, req.files);
			} else if (body.length > 0) {
				parseForm(new String(body, StandardCharsets.UTF_8), req.params);
			}
			String data = req.params.get("Data");
			if (data != null && data.trim().startsWith("{")) {
				req.data = JsonParser.parseString(data).getAsJsonObject();
			}
			return req;
		}

		/** A parameter from the Entrance Data object, else from the query or form. */
		public String get(String name) {
			if (data.has(name) && !data.get(name).isJsonNull()) {
				return data.get(name).isJsonPrimitive() ? data.get(name).getAsString() : data.get(name).toString();
			}
			return params.get(name);
		}

		/** The user whose login token the request carries (login_token or token), or null. */
		public Store.User user() {
			String token = get("login_token");
			return store.byToken(token != null ? token : get("token"));
		}

		/**
		 * The reply for a request whose user can't act: token unknown or expired, or the account
		 * disabled; null when the user may go on.
		 */
		public Reply refused() {
			return refusal(user());
		}

		/** 9036 when there is no such user (or the token is out), 9037 when it is disabled, else null. */
		static Reply refusal(Store.User u) {
			if (u == null) {
				return Reply.fail(Store.TOKEN_OUT, "登录已过期，请重新登录");
			}
			return u.disabled ? Reply.fail(Store.USER_DISABLE, "该账号已被禁用") : null;
		}

		public int getInt(String name, int fallback) {
			String v = get(name);
			try {
				return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		private static void parseForm(String form, Map<String, String> into) throws IOException {
			if (form == null || form.isEmpty()) {
				return;
			}
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** A reply: stacode (1000 is success), message, data and an optional count. */
	public static final class Reply {
		final String stacode;
		final String message;
		final Object data;
		Object count;
		Map<String, Object> extra;
		int status = 200;
		byte[] raw;
		String rawType;

		private Reply(String stacode, String message, Object data) {
			this.stacode = stacode;
			this.message = message;
			this.data = data;
		}

		public static Reply ok(Object data) {
			return new Reply(Store.OK, "成功", data == null ? "" : data);
		}

		public static Reply ok(Object data, int count) {
			Reply r = ok(data);
			r.count = count;
			return r;
		}

		public static Reply fail(String stacode, String message) {
			return new Reply(stacode, message, "");
		}

		/** Adds a field beside data at the top of the reply (the callers that read one there). */
		public Reply with(String key, Object value) {
			if (extra == null) {
				extra = new LinkedHashMap<>();
			}
			extra.put(key, value);
			return this;
		}

		/** Adds the Entrance's "status" to a REST reply, for the callers that read it there. */
		public Reply withStatus() {
			return with("status", Store.OK.equals(stacode));
		}

		/** HTTP 404 for a file that isn't there. */
		public static Reply notFound(String what) {
			Reply r = file(("no such file: " + what).getBytes(StandardCharsets.UTF_8), "text/plain");
			r.status = 404;
			return r;
		}

		/** A plain file, e.g. a video or an image. */
		public static Reply file(byte[] bytes, String type) {
			Reply r = ok(null);
			r.raw = bytes;
			r.rawType = type;
			return r;
		}

		String toJson(boolean entrance) {
			Map<String, Object> m = new LinkedHashMap<>();
			if (entrance) {
				m.put("status", Store.OK.equals(stacode));
			}
			m.put("stacode", stacode);
			m.put("message", message);
			m.put("data", data);
			if (count != null) {
				m.put("count", count);
			}
			if (extra != null) {
				m.putAll(extra);
			}
			return new Gson().toJson(m);
		}
	}
}

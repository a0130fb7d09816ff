// Stand-in for Sina Weibo's API server (http://api.t.sina.com.cn/): the OAuth 1.0a sign-in (a plain
// stand-in: signatures are not checked) and the statuses API over an in-memory store seeded from
// stubs/sinaweibo/statuses.txt, with the pictures of stubs/sinaweibo/icon/ and pic/. Tests and the start call start().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every seeded user sees every status in the friends timeline. Request parameters are read from the
 * query string, a form body and the OAuth Authorization header alike.
 */
public class SinaWeibo implements HttpHandler {

	private static final String HOST = "api.t.sina.com.cn";
	private static final String DATA_DIR = "stubs/sinaweibo/";
	private static final Pattern STATUS_PAGE = Pattern.compile("/(\\d+)/statuses/(\\d+)");
	private static final Pattern USER_ICON = Pattern.compile("/(\\d+)/icon\\.png");

	/** user id -> screen name */
	private final Map<String, String> users = new HashMap<String, String>();
	/** oldest first */
	private final List<Status> statuses = new ArrayList<Status>();
	private final Map<String, RequestToken> requestTokens = new HashMap<String, RequestToken>();
	/** access token -> user id */
	private final Map<String, String> accessTokens = new HashMap<String, String>();
	private final Random random = new Random();
	private final SimpleDateFormat sinaDateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	private long nextStatusId;

	static class Status {
		long id;
		String userId;
		Date created;
		String pic;
		Status retweeted;
		String text;
	}

	static class RequestToken {
		String callback;
		/** set once a user authorised it */
		String userId;
		String verifier;
	}

	/**
	 * Starts the server once per JVM (a system property marks it, as tests may load this class in
	 * more than one class loader); its threads are daemons and it is never stopped.
	 */
	public static synchronized void start() {
		if (System.getProperty("standin.SinaWeibo.started") != null) {
			return;
		}
		try {
			final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
			server.createContext("/", new SinaWeibo());
			// the dispatcher thread takes its daemon flag from the thread that starts the server
			Thread starter = new Thread() {
				public void run() {
					server.start();
				}
			};
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("standin.SinaWeibo.started", "true");
	}

	SinaWeibo() throws IOException {
		sinaDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		long now = System.currentTimeMillis();
		Map<String, Status> byId = new HashMap<String, Status>();
		for (String line : Files.readAllLines(new File(DATA_DIR + "statuses.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (f[0].equals("user")) {
				users.put(f[1], f[2]);
			} else if (f[0].equals("status")) {
				Status s = new Status();
				s.id = Long.parseLong(f[1]);
				s.userId = f[2];
				s.created = new Date(now - Long.parseLong(f[3]) * 60 * 1000);
				s.pic = f[4].equals("-") ? null : f[4];
				s.retweeted = byId.get(f[5]);
				s.text = f[6];
				byId.put(f[1], s);
				statuses.add(s);
				nextStatusId = Math.max(nextStatusId, s.id + 1);
			}
		}
		statuses.sort(new Comparator<Status>() {
			public int compare(Status a, Status b) {
				return a.created.compareTo(b.created);
			}
		});
	}

	/**
	 * Any HTTP method is taken on every path but /oauth/authorize, while Sina's API answers
	 * statuses/update and statuses/repost only to POST.
	 */
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> params = params(ex);
		Matcher icon = USER_ICON.matcher(path);
		if (path.equals("/oauth/request_token")) {
			RequestToken requestToken = new RequestToken();
			requestToken.callback = params.get("oauth_callback");
			String token = newToken();
			requestTokens.put(token, requestToken);
			send(ex, 200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + newToken()
					+ "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && ex.getRequestMethod().equals("GET")) {
			loginForm(ex, params.get("oauth_token"));
		} else if (path.equals("/oauth/authorize")) {
			authorize(ex, params.get("oauth_token"), params.get("userId"));
		} else if (path.equals("/oauth/access_token")) {
			accessToken(ex, params.get("oauth_token"), params.get("oauth_verifier"));
		} else if (path.startsWith("/pic/")) {
			picture(ex, new File(DATA_DIR + path.substring(1)));
		} else if (icon.matches()) {
			picture(ex, new File(DATA_DIR + "icon/" + icon.group(1) + ".png"));
		} else {
			String userId = accessTokens.get(params.get("oauth_token"));
			if (userId == null) {
				error(ex, 401, "40302:Error: auth faild!");
			} else {
				statuses(ex, path, params, userId);
			}
		}
	}

	private void statuses(HttpExchange ex, String path, Map<String, String> params, String userId) throws IOException {
		Matcher statusPage = STATUS_PAGE.matcher(path);
		if (path.equals("/statuses/friends_timeline.json")) {
			int count = Integer.parseInt(params.containsKey("count") ? params.get("count") : "20");
			int page = Integer.parseInt(params.containsKey("page") ? params.get("page") : "1");
			StringBuilder json = new StringBuilder("[");
			for (int i = (page - 1) * count; i < page * count && i < statuses.size(); i++) {
				json.append(json.length() > 1 ? "," : "").append(toJson(statuses.get(statuses.size() - 1 - i)));
			}
			// the timeline is streamed: chunked, with no Content-Length
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, 0);
			ex.getResponseBody().write(json.append("]").toString().getBytes(StandardCharsets.UTF_8));
			ex.close();
		} else if (path.equals("/statuses/update.json")) {
			String text = params.get("status");
			// The length of the text is not checked here, whereas Sina's API refuses a status
			// longer than 140 characters.
			if (text == null || text.isEmpty() || findStatus(userId, text, null, null) != null) {
				error(ex, 400, "40025:Error: repeated weibo text!");
			} else {
				send(ex, 200, "application/json", toJson(addStatus(userId, text, null)));
			}
		} else if (path.equals("/statuses/repost.json")) {
			Status retweeted = findStatus(null, null, params.get("id"), null);
			if (retweeted == null) {
				error(ex, 400, "20101:Error: target weibo does not exist!");
			} else if (findStatus(userId, null, null, retweeted) != null) {
				error(ex, 400, "20019:Error: repeated repost!");
			} else {
				String text = params.get("status");
				send(ex, 200, "application/json", toJson(addStatus(userId,
						text == null || text.isEmpty() ? "转发微博" : text, retweeted)));
			}
		} else if (statusPage.matches() && findStatus(null, null, statusPage.group(2), null) != null) {
			send(ex, 200, "application/json", toJson(findStatus(null, null, statusPage.group(2), null)));
		} else {
			error(ex, 404, "20101:Error: target weibo does not exist!");
		}
	}

	private void loginForm(HttpExchange ex, String token) throws IOException {
		if (!requestTokens.containsKey(token)) {
			page(ex, 200, "<p>授权请求无效，请返回应用重新授权。</p>");
		} else {
			page(ex, 200, "<p>登录新浪微博，授权应用访问你的微博帐号</p>"
					+ "<form method=\"post\" action=\"http://api.t.sina.com.cn/oauth/authorize\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + token + "\"/>"
					+ "<p>帐号 <input type=\"text\" name=\"userId\"/></p>"
					+ "<p><input type=\"submit\" value=\"授权\"/></p></form>");
		}
	}

	/**
	 * The answer never shows the user id or the token: the app takes the page's first six digits as
	 * the pin.
	 */
	private void authorize(HttpExchange ex, String token, String userId) throws IOException {
		RequestToken requestToken = requestTokens.get(token);
		if (requestToken == null || !users.containsKey(userId)) {
			page(ex, 200, "<p>帐号不存在或授权请求无效，授权失败。</p>");
			return;
		}
		requestToken.userId = userId;
		requestToken.verifier = String.valueOf(100000 + random.nextInt(900000));
		if ("oob".equals(requestToken.callback)) {
			page(ex, 200, "<p>" + users.get(userId) + "，你已成功授权应用。</p>"
					+ "<p>授权码：<b>" + requestToken.verifier + "</b></p>");
		} else {
			String location = requestToken.callback + "?oauth_token=" + token
					+ "&oauth_verifier=" + requestToken.verifier;
			ex.getResponseHeaders().set("Location", location);
			send(ex, 302, "text/html; charset=utf-8", "<a href=\"" + location + "\">" + location + "</a>");
		}
	}

	private void accessToken(HttpExchange ex, String token, String verifier) throws IOException {
		RequestToken requestToken = requestTokens.get(token);
		if (requestToken == null || requestToken.verifier == null || !requestToken.verifier.equals(verifier)) {
			send(ex, 401, "text/plain", "oauth_problem=token_rejected");
			return;
		}
		requestTokens.remove(token);
		String accessToken = newToken();
		accessTokens.put(accessToken, requestToken.userId);
		send(ex, 200, "text/plain", "oauth_token=" + accessToken + "&oauth_token_secret=" + newToken()
				+ "&user_id=" + requestToken.userId
				+ "&screen_name=" + URLEncoder.encode(users.get(requestToken.userId), "UTF-8"));
	}

	private Status addStatus(String userId, String text, Status retweeted) {
		Status s = new Status();
		s.id = nextStatusId++;
		s.userId = userId;
		s.created = new Date();
		s.text = text;
		s.retweeted = retweeted;
		statuses.add(s);
		return s;
	}

	/** the first status that matches every argument that is not null */
	private Status findStatus(String userId, String text, String id, Status retweeted) {
		for (Status s : statuses) {
			if ((userId == null || userId.equals(s.userId)) && (text == null || text.equals(s.text))
					&& (id == null || id.equals(String.valueOf(s.id)))
					&& (retweeted == null || retweeted == s.retweeted)) {
				return s;
			}
		}
		return null;
	}

	private String toJson(Status s) {
		StringBuilder json = new StringBuilder("{\"id\":").append(s.id)
				.append(",\"text\":").append(quote(s.text))
				.append(",\"created_at\":").append(quote(sinaDateFormat.format(s.created)))
				.append(",\"user\":{\"id\":").append(s.userId)
				.append(",\"screen_name\":").append(quote(users.get(s.userId)))
				.append(",\"profile_image_url\":").append(quote("http://" + HOST + "/" + s.userId + "/icon.png")).append("}");
		if (s.pic != null) {
			json.append(",\"bmiddle_pic\":").append(quote("http://" + HOST + "/pic/" + s.pic + ".png"));
		}
		if (s.retweeted != null) {
			json.append(",\"retweeted_status\":").append(toJson(s.retweeted));
		}
		return json.append("}").toString();
	}

	/** a JSON string of ASCII only, so that a reader of any charset gets it right */
	private static String quote(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.append('"').toString();
	}

	private String newToken() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		decodeForm(ex.getRequestURI().getRawQuery(), params);
		decodeForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
		String authorization = ex.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("OAuth ")) {
			// OAuth realm="", oauth_token="percent-encoded", ...
			for (String pair : authorization.substring(6).split(",")) {
				String[] nv = pair.trim().split("=", 2);
				params.put(nv[0], URLDecoder.decode(nv[1].replace("\"", ""), "UTF-8"));
			}
		}
		return params;
	}

	private static void decodeForm(String form, Map<String, String> params) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			String[] nv = pair.split("=", 2);
			params.put(URLDecoder.decode(nv[0], "UTF-8"), nv.length > 1 ? URLDecoder.decode(nv[1], "UTF-8") : "");
		}
	}

	private static void page(HttpExchange ex, int code, String body) throws IOException {
		send(ex, code, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"/><title>新浪微博 - 应用授权</title>"
				+ "</head><body>" + body + "</body></html>");
	}

	private static void error(HttpExchange ex, int code, String error) throws IOException {
		send(ex, code, "application/json", "{\"request\":" + quote(ex.getRequestURI().getPath())
				+ ",\"error_code\":\"" + code + "\",\"error\":" + quote(error) + "}");
	}

	private static void picture(HttpExchange ex, File file) throws IOException {
		if (file.isFile()) {
			send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		} else {
			error(ex, 404, "404:Error: picture not found!");
		}
	}

	private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	/** every answer but the timeline's has a body of known length, so it carries its Content-Length */
	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}

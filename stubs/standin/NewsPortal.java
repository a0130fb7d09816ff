// Stand-in for the news portal http://www.newsportal.example/share/ (news pages per channel,
// version info, apk download, news pictures), served in-process over stubs/newsportal/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 ***********************************************************************************************
 * Function : 新闻门户替身，回答新闻列表、版本信息、apk下载和新闻图片的请求
 ***********************************************************************************************
 */
public class NewsPortal {

	public final static String HOST = "www.newsportal.example";
	private final static String PORTAL_URL = "http://" + HOST + "/share/";
	/** 数据目录，相对于工作目录（项目根目录） */
	private final static String DATA_DIR = "stubs/newsportal/";
	/** 每页新闻条数，与 NewsPreview 的 BAT_NEWS_COUNT 相同 */
	private final static int PAGE_SIZE = 11;
	/** 服务器对象存放在系统属性中的键：每个 Robolectric 沙箱各自加载本类，服务器整个JVM只有一个 */
	private final static String SERVER_KEY = "standin.NewsPortal.server";

	/** 最新版本数据（number、name、time、apk），由 version.properties 载入，测试可直接修改 */
	public final static Properties VERSION = new Properties();

	/** 新闻条目（news.txt 的各列），按发布时间由新到旧排列 */
	private final static List<String[]> NEWS = new ArrayList<String[]>();
	private final static int COL_ID = 0;
	private final static int COL_CHANNEL = 1;
	private final static int COL_AGE = 2;
	private final static int COL_SITE = 3;
	private final static int COL_PIC = 4;
	private final static int COL_TITLE = 5;
	private final static int COL_CONTENT = 6;

	static {
		try {
			Reader reader = Files.newBufferedReader(Paths.get(DATA_DIR + "version.properties"), StandardCharsets.UTF_8);
			VERSION.load(reader);
			reader.close();
			for (String line : Files.readAllLines(Paths.get(DATA_DIR + "news.txt"), StandardCharsets.UTF_8)) {
				if (!line.startsWith("#")) {
					NEWS.add(line.split("\t"));
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		// 发布于几分钟前越小越新
		Collections.sort(NEWS, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return Long.compare(Long.parseLong(a[COL_AGE]), Long.parseLong(b[COL_AGE]));
			}
		});
	}

	/**
	 * 启动替身服务器（每个JVM只启动一次，守护线程，不停止）。
	 * 再次调用时把请求交给调用者所在类加载器的本类，使其 VERSION 生效。
	 */
	public static synchronized void start() {
		HttpServer server = (HttpServer) System.getProperties().get(SERVER_KEY);
		try {
			if (server == null) {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
				// 服务器线程继承启动线程的守护属性，所以在守护线程中启动
				final HttpServer daemonServer = server;
				Thread starter = new Thread() {
					public void run() {
						daemonServer.start();
					}
				};
				starter.setDaemon(true);
				starter.start();
				starter.join();
				System.getProperties().put(SERVER_KEY, server);
			} else {
				server.removeContext("/share/");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		server.createContext("/share/", portalHandler);
	}

	private final static HttpHandler portalHandler = new HttpHandler() {

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			byte[] body = null;
			String contentType = "application/octet-stream";
			if ("/share/index.jsp".equals(path)) {
				Map<String, String> params = parseQuery(exchange.getRequestURI().getRawQuery());
				body = newsXML(params.get("type"), Integer.parseInt(params.get("currpage"))).getBytes(StandardCharsets.UTF_8);
				contentType = "text/xml; charset=UTF-8";
			} else if ("/share/verison.jsp".equals(path)) {
				body = versionXML().getBytes(StandardCharsets.UTF_8);
				contentType = "text/xml; charset=UTF-8";
			} else if (path.startsWith("/share/app_version/") || path.startsWith("/share/pic/")) {
				body = readDataFile(path.substring("/share/".length()));
			}
			if (body == null) {
				// -1 : 无内容，Content-Length 为 0
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", contentType);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		}
	};

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		return params;
	}

	/**
	 * 频道 channel 的第 page 页（从1开始，每页 PAGE_SIZE 条，由新到旧）；未知频道或超出末页为空列表
	 */
	private static String newsXML(String channel, int page) {
		List<String[]> channelNews = new ArrayList<String[]>();
		for (String[] news : NEWS) {
			if (news[COL_CHANNEL].equals(channel)) {
				channelNews.add(news);
			}
		}
		long now = System.currentTimeMillis();
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<newslist>\n");
		for (int i = (page - 1) * PAGE_SIZE; i < page * PAGE_SIZE && i < channelNews.size(); i++) {
			String[] news = channelNews.get(i);
			Date time = new Date(now - Long.parseLong(news[COL_AGE]) * 60 * 1000);
			xml.append("<news>\n");
			xml.append("<title>").append(news[COL_TITLE]).append("</title>\n");
			xml.append("<site>").append(news[COL_SITE]).append("</site>\n");
			xml.append("<time>").append(timeFormat.format(time)).append("</time>\n");
			xml.append("<content><![CDATA[").append(news[COL_CONTENT]).append("]]></content>\n");
			xml.append("<image>").append("-".equals(news[COL_PIC]) ? "" : PORTAL_URL + "pic/" + news[COL_PIC]).append("</image>\n");
			xml.append("<distance>").append(distance(now - time.getTime())).append("</distance>\n");
			xml.append("<rawlink>").append(PORTAL_URL).append("raw/").append(news[COL_ID]).append(".html</rawlink>\n");
			xml.append("</news>\n");
		}
		return xml.append("</newslist>\n").toString();
	}

	/**
	 * 发布时间距今：“25分钟前”、“3小时前”、“2天前”
	 */
	private static String distance(long millis) {
		long minutes = millis / 1000 / 60;
		if (minutes < 60) {
			return minutes + "分钟前";
		}
		if (minutes < 24 * 60) {
			return (minutes / 60) + "小时前";
		}
		return (minutes / 60 / 24) + "天前";
	}

	private static String versionXML() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<version>\n");
		xml.append("<number>").append(VERSION.getProperty("number")).append("</number>\n");
		xml.append("<name>").append(VERSION.getProperty("name")).append("</name>\n");
		xml.append("<time>").append(VERSION.getProperty("time")).append("</time>\n");
		xml.append("<apk>").append(VERSION.getProperty("apk")).append("</apk>\n");
		return xml.append("</version>\n").toString();
	}

	/**
	 * 数据目录下的文件内容，没有该文件时为 null
	 */
	private static byte[] readDataFile(String name) throws IOException {
		Path file = Paths.get(DATA_DIR + name);
		return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
	}
}

/*
 * Stand-in for the SDK's ad server, used by tests and by hand: it listens on 127.0.0.1 and serves
 * the config and its sections from the data file adserver/ads.json (every "{BASE}" in it becomes
 * baseUrl()), keeps the records that the SDK sends, and serves placeholder images and APK bytes.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class AdServer {
	/** requestType of mobileapi/6 -> section name. */
	private static final Map<String, String> TYPES = Map.ofEntries(Map.entry("101", "findCenter"),
			Map.entry("103", "appStart"), Map.entry("104", "pushNotificationBar"),
			Map.entry("105", "confirmationBox"), Map.entry("106", "smallBar"), Map.entry("107", "footBanner"),
			Map.entry("108", "generalBanner"), Map.entry("109", "loadingTipBox"),
			Map.entry("110", "speedUpMaster"), Map.entry("111", "mixPage"), Map.entry("112", "gameCenter"),
			Map.entry("113", "applicationCenter"), Map.entry("114", "readCenter"),
			Map.entry("116", "suspendedBall"), Map.entry("117", "permanentTaskbar"));

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final List<Map<String, String>> records = Collections.synchronizedList(new ArrayList<>());
	private String config;
	private Map<String, String> sections;

	private AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
	}

	/** Starts the server on 127.0.0.1 at port (0: a free port). */
	public static AdServer start(int port) throws IOException {
		AdServer s = new AdServer(port);
		try (InputStream in = AdServer.class.getResourceAsStream("/adserver/ads.json")) {
			s.config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{BASE}", s.baseUrl());
		}
		s.sections = split(s.config);
		s.server.createContext("/damaopush/", s::handle);
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The value for SysHostUtil.DM_AD_HOST. */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/damaopush/";
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	/** The form fields of each mobileapi/4 record, in arrival order. */
	public List<Map<String, String>> records() {
		synchronized (records) {
			return new ArrayList<>(records);
		}
	}

	/** A section's JSON text as mobileapi/6 answers it, or null. */
	public String section(String name) {
		return sections.get(name);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring("/damaopush/".length());
		String type = "text/plain; charset=utf-8";
		byte[] body;
		if (path.equals("mobileapi/2")) {
			body = config.getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("mobileapi/6")) {
			String text = sections.get(TYPES.get(String.valueOf(form(ex).get("requestType"))));
			body = (text == null ? "NO" : text).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("mobileapi/4")) {
			records.add(form(ex));
			body = "OK".getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("img/")) {
			BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 32; x++)
				for (int y = 0; y < 32; y++)
					img.setRGB(x, y, path.hashCode() | 0x404040);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "png", out);
			body = out.toByteArray();
			type = "image/png";
		} else if (path.startsWith("apk/")) {
			body = ("APK " + path.substring(4)).getBytes(StandardCharsets.UTF_8);
			type = "application/vnd.android.package-archive";
		} else {
			body = null;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (body != null)
				out.write(body);
		}
	}

	/** The query's and the url-encoded body's fields. */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String text = (query == null ? "" : query + "&")
				+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> map = new LinkedHashMap<>();
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** Splits one JSON object into its top-level values' raw texts, by key. */
	private static Map<String, String> split(String json) {
		Map<String, String> map = new LinkedHashMap<>();
		String key = null;
		int depth = 0, start = 0;
		for (int i = json.indexOf('{') + 1; i < json.length() && depth >= 0; i++) {
			char ch = json.charAt(i);
			if (ch == '"') {
				int j = i + 1;
				while (json.charAt(j) != '"')
					j += json.charAt(j) == '\\' ? 2 : 1;
				if (depth == 0 && key == null)
					key = json.substring(i + 1, j);
				i = j;
			} else if (ch == ':' && depth == 0) {
				start = i + 1;
			} else if (ch == '{' || ch == '[') {
				depth++;
			} else if (ch == '}' || ch == ']') {
				depth--;
			}
			if (key != null && (depth < 0 || ch == ',' && depth == 0)) {
				map.put(key, json.substring(start, i).trim());
				key = null;
			}
		}
		return map;
	}

	/** By hand: java -cp CLASSES:stubs/adserver/resources adserver.AdServer [port, 8080] */
	public static void main(String[] args) throws IOException {
		AdServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}
}

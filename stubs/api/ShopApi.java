/*
 * Stand-in for the shop API server and image host behind the app's URLs (HttpUrlTools, the category
 * pictures of ClassfiyFragment, the goods' pic urls), which can't be had here. It answers by path
 * and query, whatever the host, computing each reply from a data folder:
 *   categories.tsv  group name, cid, name
 *   goods.tsv       num_iid, cid, title, pic url, origin price, now price
 *   img/            the pictures, named by the last part of their url
 * The app reaches it through the JVM's http.proxyHost / http.proxyPort settings.
 * Run alone: java stubs/api/ShopApi.java PORT DATA_DIR
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShopApi {
	private static final int PAGE = 30;

	public static void main(String[] args) throws IOException {
		int port = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("ShopApi listening on 127.0.0.1:" + port + ", data " + args[1]);
	}

	/** Starts the server on port (0 for a free one) and returns the port it listens on. */
	public static int start(int port, String dataDir) throws IOException {
		final File data = new File(dataDir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, data);
			} catch (RuntimeException e) {
				send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	private static void handle(HttpExchange exchange, File data) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String json = null;
		if (path.endsWith("/list_api.php")) {
			String cid = query.getOrDefault("cid", "0");
			StringBuilder list = new StringBuilder();
			for (String[] g : goods(data)) {
				if (cid.equals("0") || g[1].equals(cid))
					list.append(list.length() > 0 ? "," : "").append(listItem(g));
			}
			json = "{\"list\":[" + list + "]}";
		} else if (path.endsWith("/tmzk19_9_api.php")) {
			StringBuilder list = new StringBuilder();
			for (String[] g : goods(data)) {
				if (Double.parseDouble(g[5]) <= 19.9)
					list.append(list.length() > 0 ? "," : "").append(listItem(g));
			}
			json = "{\"list\":[" + list + "]}";
		} else if (path.endsWith("/tmzk_menu_api.php")) {
			Map<String, StringBuilder> groups = new LinkedHashMap<>();
			for (String[] c : rows(new File(data, "categories.tsv"))) {
				StringBuilder group = groups.computeIfAbsent(c[0], k -> new StringBuilder());
				group.append(group.length() > 0 ? "," : "")
						.append("{\"name\":").append(str(c[2])).append(",\"cid\":").append(str(c[1])).append("}");
			}
			StringBuilder out = new StringBuilder();
			for (Map.Entry<String, StringBuilder> e : groups.entrySet())
				out.append(out.length() > 0 ? "," : "").append(str(e.getKey())).append(":[").append(e.getValue()).append("]");
			json = "{" + out + "}";
		} else if (path.endsWith("/tmzk_api.php")) {
			json = catPage(data, query);
		} else if (path.endsWith(".jpg") || path.endsWith(".png")) {
			String name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("_\\d+x\\d+\\.(jpg|png)$", "");
			File image = new File(new File(data, "img"), name);
			if (image.isFile()) {
				send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
				return;
			}
		}
		if (json == null) {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The goods of cid whose now price lies in price=LO,HI, PAGE of them from start on. */
	private static String catPage(File data, Map<String, String> query) throws IOException {
		String cid = query.getOrDefault("cid", "");
		int start = Integer.parseInt(query.getOrDefault("start", "0"));
		String[] range = query.getOrDefault("price", "0," + Double.MAX_VALUE).split(",");
		double lo = Double.parseDouble(range[0]), hi = Double.parseDouble(range[1]);
		List<String[]> matching = new ArrayList<>();
		for (String[] g : goods(data)) {
			double now = Double.parseDouble(g[5]);
			if (g[1].equals(cid) && now >= lo && now <= hi)
				matching.add(g);
		}
		StringBuilder list = new StringBuilder();
		for (int i = start; i < Math.min(start + PAGE, matching.size()); i++) {
			String[] g = matching.get(i);
			list.append(list.length() > 0 ? "," : "").append("{\"item_id\":").append(str(g[0]))
					.append(",\"title\":").append(str(g[2])).append(",\"pic_path\":").append(str(g[3]))
					.append(",\"price_with_rate\":").append(str(g[5])).append(",\"price\":").append(str(g[4])).append("}");
		}
		int isEnd = start + PAGE >= matching.size() ? 1 : 0;
		return "{\"is_end\":" + isEnd + ",\"list\":[" + list + "]}";
	}

	private static String listItem(String[] g) {
		double discount = Double.parseDouble(g[5]) / Double.parseDouble(g[4]) * 10;
		return "{\"num_iid\":" + str(g[0]) + ",\"title\":" + str(g[2]) + ",\"pic_url\":" + str(g[3])
				+ ",\"origin_price\":" + str(g[4]) + ",\"now_price\":" + str(g[5])
				+ ",\"discount\":" + str(String.format(Locale.ROOT, "%.1f", discount)) + "}";
	}

	private static List<String[]> goods(File data) throws IOException {
		return rows(new File(data, "goods.tsv"));
	}

	private static List<String[]> rows(File file) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (!line.trim().isEmpty())
				rows.add(line.split("\t"));
		}
		return rows;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<>();
		if (raw == null)
			return query;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	/** A JSON string literal. */
	private static String str(String s) {
		StringBuilder out = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				out.append('\\').append(ch);
			} else if (ch < 0x20) {
				out.append(String.format("\\u%04x", (int) ch));
			} else {
				out.append(ch);
			}
		}
		return out.append('"').toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

// Small replacement for the app maker's two servers, www.app-server.example and
// www.adserver.example (stubs/hosts points both at this machine), on 127.0.0.1:80.
// req_ad_info.php answers from data/ad_info.txt by packageName; gcm_reg.php records each
// registration; every other path is served from the files in data/ (app list, icons, APKs).
package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReplacementServer implements HttpHandler {
	private static final Path DATA = Paths.get("stubs/server/data").toAbsolutePath();
	private static HttpServer server;
	// regId by packageName and deviceId, as gcm_reg.php stored them
	public static final Map<String, String> registrations = new ConcurrentHashMap<String, String>();

	public static synchronized void start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.createContext("/", new ReplacementServer());
			server.start();
		}
	}

	public static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		if (path.equals("/req_ad_info.php")) {
			answer(exchange, adInfo(form.get("packageName")));
		}
		else if (path.equals("/gcm_reg.php")) {
			String packageName = form.get("packageName");
			String regId = form.get("regId");
			if (packageName == null || packageName.isEmpty() || regId == null || regId.isEmpty()) {
				answer(exchange, "GCM_Err");
			}
			else {
				registrations.put(packageName + "/" + form.get("deviceId"), regId);
				answer(exchange, "GCM_Suc");
			}
		}
		else {
			Path file = DATA.resolve(path.substring(1)).normalize();
			answer(exchange, file.startsWith(DATA) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
		}
	}

	private static String adInfo(String packageName) throws IOException {
		List<String> rows = Files.readAllLines(DATA.resolve("ad_info.txt"), StandardCharsets.UTF_8);
		for (String row : rows) {
			String[] cols = row.split("\\s+", 2);
			if (cols[0].equals(packageName)) {
				return cols[1];
			}
		}
		return null;
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String text) throws IOException {
		answer(exchange, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
	}

	// null is 404 Not Found
	private static void answer(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		OutputStream os = exchange.getResponseBody();
		if (body != null) {
			os.write(body);
		}
		os.close();
	}
}

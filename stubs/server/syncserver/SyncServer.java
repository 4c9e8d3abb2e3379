/*
 * Stand-in for the app's sync server (the real one is not reachable from here): a JDK-only HTTP
 * server that answers GET /REST/2/companies and /REST/activities from the JSON data files beside
 * it, and serves the sample images.
 *
 *   java stubs/server/syncserver/SyncServer.java [PORT] [DATA_DIR]
 *
 * Each data file is a JSON array with one record a line. A request gets the records whose
 * modified_date is greater than modified_since, PER_PAGE at a time ({"page", "per_page", "items",
 * key: [...]}). "{base}" in a record becomes this server's own address. Write records as the sync
 * reads them: a company without images has "" (not null) for company_logo and thumb, and
 * company_towns lists its towns without accents (company_city keeps them).
 */
package syncserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SyncServer {

	static final int PER_PAGE = 3;
	private static final Pattern MODIFIED = Pattern.compile("\"modified_date\"\\s*:\\s*(\\d+)");

	private final HttpServer http;
	private final Path data;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		SyncServer server = new SyncServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/server/data"));
		System.out.println("Sync server on " + server.base() + " (data " + server.data.toAbsolutePath() + ")");
	}

	/** Starts on the port (0 picks a free one), reading the data folder. */
	public SyncServer(int port, Path data) throws IOException {
		this.data = data;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/REST/2/companies", exchange -> records(exchange, "companies.json", "companies"));
		http.createContext("/REST/activities", exchange -> records(exchange, "activities.json", "activities"));
		http.createContext("/images/", this::image);
		http.start();
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** The path and query of every records request so far, in order. */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	public void stop() {
		http.stop(0);
	}

	private void records(HttpExchange exchange, String file, String key) throws IOException {
		URI uri = exchange.getRequestURI();
		requests.add(uri.toString());
		long since = Long.parseLong(param(uri, "modified_since", "0"));
		int page = Integer.parseInt(param(uri, "page", "1"));
		List<String> matching = new ArrayList<String>();
		for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
			String record = line.trim().replaceAll(",$", "");
			Matcher modified = MODIFIED.matcher(record);
			if (record.startsWith("{") && modified.find() && Long.parseLong(modified.group(1)) > since) {
				matching.add(record.replace("{base}", base()));
			}
		}
		int from = Math.min((page - 1) * PER_PAGE, matching.size());
		int to = Math.min(from + PER_PAGE, matching.size());
		String body = "{\"page\": " + page + ", \"per_page\": " + PER_PAGE + ", \"items\": " + matching.size()
				+ ", \"" + key + "\": [" + String.join(",\n", matching.subList(from, to)) + "]}";
		send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange exchange) throws IOException {
		Path file = data.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
		if (Files.isRegularFile(file)) {
			send(exchange, 200, "image/png", Files.readAllBytes(file));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String param(URI uri, String name, String fallback) {
		if (uri.getRawQuery() != null) {
			for (String pair : uri.getRawQuery().split("&")) {
				if (pair.startsWith(name + "=")) {
					return pair.substring(name.length() + 1);
				}
			}
		}
		return fallback;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

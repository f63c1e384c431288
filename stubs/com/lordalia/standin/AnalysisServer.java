// Stand-in for the analytics server of com.lordalia.analysis: a small HTTP server on this machine.
// POST /log stores each posted log (gunzipped and URL-decoded, as AnalysisHandler sends it), prints
// it as one line to standard output and answers {"return":"success"} (or the reply a run sets);
// GET /config?appId=..&channel=.. serves the online settings that the run gave for that app id.
// Start it with
//   java -cp target/classes com.lordalia.standin.AnalysisServer [port] [appId:key=value ...]
// and point the SDK at it with -Dlordalia.analysis.server=http://127.0.0.1:<port>.
package com.lordalia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

public class AnalysisServer {
	private final HttpServer server;
	private final List<String> logs = new CopyOnWriteArrayList<String>();
	private final Map<String, Map<String, String>> configs = new ConcurrentHashMap<String, Map<String, String>>();
	private volatile String logReply = "{\"return\":\"success\"}";

	public AnalysisServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/log", this::log);
		server.createContext("/config", this::config);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The logs posted so far, as decoded text. */
	public List<String> logs() {
		return logs;
	}

	/** Sets the text that later log posts get back. */
	public void setLogReply(String reply) {
		logReply = reply;
	}

	/** Sets one online setting of an app. */
	public void putConfig(String appId, String key, String value) {
		configs.computeIfAbsent(appId, id -> new ConcurrentHashMap<String, String>()).put(key, value);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void log(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, "");
			return;
		}
		try (InputStream gzip = new GZIPInputStream(new ByteArrayInputStream(read(exchange.getRequestBody())))) {
			String text = URLDecoder.decode(new String(read(gzip), StandardCharsets.UTF_8), "UTF-8");
			logs.add(text);
			System.out.println(text);
		} catch (IOException | IllegalArgumentException e) {
			answer(exchange, 400, "");
			return;
		}
		answer(exchange, 200, logReply);
	}

	private void config(HttpExchange exchange) throws IOException {
		String appId = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("appId=")) {
				appId = URLDecoder.decode(pair.substring(6), "UTF-8");
			}
		}
		Map<String, String> values = appId == null ? null : configs.get(appId);
		StringBuilder json = new StringBuilder("{");
		if (values != null) {
			for (Map.Entry<String, String> e : values.entrySet()) {
				json.append(json.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
			}
		}
		answer(exchange, 200, json.append('}').toString());
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void main(String[] args) throws IOException {
		AnalysisServer server = new AnalysisServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		for (int i = 1; i < args.length; i++) {
			int colon = args[i].indexOf(':');
			int eq = args[i].indexOf('=', colon);
			server.putConfig(args[i].substring(0, colon), args[i].substring(colon + 1, eq), args[i].substring(eq + 1));
		}
		System.out.println("analytics stand-in at " + server.url());
	}
}

// Stand-in for the payment server of com.lordalia.paylib: a small HTTP server on this machine.
// POST /getPayConfigs answers the channel list it was started with; POST /createPreOrder records
// an order and answers its codeUrl, xiaoyTradeNo and sign; POST /queryOrderResult answers status
// "0" with the order's payStatus, which stays UNPAID unless a test's own call marks the order paid
// or failed. Start it with
//   java -cp target/classes com.lordalia.standin.PayServer [port] [channel:channelId ...]
// and point the SDK at it with -Dlordalia.pay.server=http://127.0.0.1:<port>.
package com.lordalia.standin;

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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PayServer {
	public static final String UNPAID = "0";
	public static final String PAID = "2";
	public static final String FAILED = "3";

	private final HttpServer server;
	private final String channelList;
	private final Map<String, String> payStatus = new ConcurrentHashMap<String, String>();
	private final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();
	private final AtomicInteger queries = new AtomicInteger();
	private volatile String lastTradeNo;

	/** channels: pairs of channel name and channel id, e.g. "tenpay", "02". */
	public PayServer(int port, String... channels) throws IOException {
		StringBuilder list = new StringBuilder("[");
		for (int i = 0; i + 1 < channels.length; i += 2) {
			list.append(i > 0 ? "," : "").append("{\"channel\":\"").append(channels[i]).append("\",\"channelId\":\"")
					.append(channels[i + 1]).append("\"}");
		}
		channelList = list.append(']').toString();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public String lastTradeNo() {
		return lastTradeNo;
	}

	public int queries() {
		return queries.get();
	}

	public void markPaid(String tradeNo) {
		payStatus.put(tradeNo, PAID);
	}

	public void markFailed(String tradeNo) {
		payStatus.put(tradeNo, FAILED);
	}

	/**
	 * Makes later requests to path fail: with that HTTP status, or with a refusal (status "1") when
	 * httpStatus is 200; 0 ends the failures.
	 */
	public void fail(String path, int httpStatus) {
		if (httpStatus == 0) {
			failures.remove(path);
		} else {
			failures.put(path, httpStatus);
		}
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : new String(bytes.toByteArray(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = form(exchange.getRequestBody());
		Integer failure = failures.get(path);
		int status = 200;
		String reply;
		if (failure != null && failure != 200) {
			status = failure;
			reply = "";
		} else if (failure != null) {
			reply = "{\"status\":\"1\",\"msg\":\"refused\"}";
		} else if (path.equals("/getPayConfigs")) {
			reply = "{\"status\":\"0\",\"channelList\":" + channelList + "}";
		} else if (path.equals("/createPreOrder")) {
			String tradeNo = UUID.randomUUID().toString().replace("-", "");
			payStatus.put(tradeNo, UNPAID);
			lastTradeNo = tradeNo;
			reply = "{\"status\":\"0\",\"codeUrl\":\"" + url() + "/pay/" + tradeNo + "?channel=" + params.get("payChannel")
					+ "\",\"xiaoyTradeNo\":\"" + tradeNo + "\",\"sign\":\"" + UUID.randomUUID() + "\"}";
		} else if (path.equals("/queryOrderResult")) {
			queries.incrementAndGet();
			String state = payStatus.get(String.valueOf(params.get("xiaoyTradeNo")));
			reply = state == null ? "{\"status\":\"1\",\"msg\":\"no such order\"}"
					: "{\"status\":\"0\",\"payStatus\":\"" + state + "\"}";
		} else {
			status = 404;
			reply = "";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		String[] channels = new String[Math.max(0, args.length - 1) * 2];
		for (int i = 1; i < args.length; i++) {
			String[] pair = args[i].split(":");
			channels[2 * (i - 1)] = pair[0];
			channels[2 * (i - 1) + 1] = pair[1];
		}
		PayServer server = new PayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8091, channels);
		System.out.println("payment stand-in at " + server.url());
	}
}

// Stand-in for the store's web server: a small HTTP server on 127.0.0.1 for the tests and the start
// command. The version check answers the latest version it is set to; every path answers JSON made
// from the request it got: method, path, query, Cookie, and the body or, for multipart, each part's
// name with its size.
package com.meltelix.gamestore.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StoreServer {

	public volatile int latestVersionCode = 1;
	public volatile boolean force;
	/** 收到的请求：路径和查询串 */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public StoreServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String host() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, Object> reply = new LinkedHashMap<>();
		String path = exchange.getRequestURI().getPath();
		requests.add(path + "?" + exchange.getRequestURI().getRawQuery());
		if (path.equals("/api/version")) {
			reply.put("versionCode", latestVersionCode);
			reply.put("versionName", "1." + latestVersionCode);
			reply.put("url", host() + "/wxgame.apk");
			reply.put("force", force);
		}
		reply.put("method", exchange.getRequestMethod());
		reply.put("path", path);
		reply.put("query", exchange.getRequestURI().getRawQuery());
		reply.put("cookie", exchange.getRequestHeaders().getFirst("Cookie"));
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/")) {
			reply.put("parts", parts(body, type.substring(type.indexOf("boundary=") + 9)));
		} else {
			reply.put("body", new String(body, StandardCharsets.UTF_8));
		}
		byte[] out = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, out.length);
		exchange.getResponseBody().write(out);
		exchange.close();
	}

	private static Map<String, Integer> parts(byte[] body, String boundary) {
		Map<String, Integer> parts = new LinkedHashMap<>();
		Pattern name = Pattern.compile("name=\"([^\"]*)\"");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(part);
			if (head > 0 && m.find()) {
				parts.put(m.group(1), part.length() - head - 6);
			}
		}
		return parts;
	}
}

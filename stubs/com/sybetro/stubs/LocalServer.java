package com.sybetro.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP server on 127.0.0.1 under the stand-in servers: it hands each request on the given
 * context to handle, and sends JSON replies.
 */
abstract class LocalServer {

	private final HttpServer server;

	LocalServer(String context) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(context, this::handle);
		server.start();
	}

	/** The base URL to point the app at, e.g. RemoteSync.BASE_URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	abstract void handle(HttpExchange exchange) throws IOException;

	static void send(HttpExchange exchange, int status, Object reply) throws IOException {
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}

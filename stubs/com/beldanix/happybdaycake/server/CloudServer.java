package com.beldanix.happybdaycake.server;

import com.google.web.bindery.requestfactory.server.ServiceLayer;
import com.google.web.bindery.requestfactory.server.SimpleRequestProcessor;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's cloud server, on this machine: answers RequestFactory requests at
 * /gwtRequestT and /gwtRequestR with GreetingService, and the current app version at /v.
 * Run it with: java -cp ... com.beldanix.happybdaycake.server.CloudServer [port]
 */
public final class CloudServer {
	public static final int DEFAULT_PORT = 18080;
	public static final String VERSION = "1.0";

	private CloudServer() {
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		final SimpleRequestProcessor processor = new SimpleRequestProcessor(ServiceLayer.create());
		HttpHandler requests = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String payload = read(exchange.getRequestBody());
				String answer;
				synchronized (processor) {
					answer = processor.process(payload);
				}
				respond(exchange, answer);
			}
		};
		server.createContext("/gwtRequestT", requests);
		server.createContext("/gwtRequestR", requests);
		server.createContext("/v", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				respond(exchange, VERSION);
			}
		});
		server.start();
		return server;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}

	private static void respond(HttpExchange exchange, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		start(port);
		System.out.println("Cloud server stand-in on http://localhost:" + port);
	}
}

/*
 * STAND-IN: replaces the content server that HttpAccess talks to, which can't be had here. A plain
 * HTTP server on 127.0.0.1 and a free port (the JDK's com.sun.net.httpserver) that answers every
 * GET and POST by echoing, one "key=value" line each, what came in: method, path, query, headers,
 * cookies, form fields, multipart parts and raw body. A post with ftcmd=login, username and
 * password opens a session (JSESSIONID cookie); ftcmd=logout ends it. It reports whether the
 * X-CSRF-Token header matches CSRFUtility.encrypt of the session's id.
 */
package com.ralbevex.cs.stub;

import com.ralbevex.security.util.CSRFUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ContentServerStub implements HttpHandler {
	private static final Pattern _PAT_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

	private final HttpServer _server;
	private final ExecutorService _executor;
	private final Set<String> _sessions = ConcurrentHashMap.newKeySet();

	/**
	 * Starts the server on 127.0.0.1 and a port chosen by the system.
	 */
	public ContentServerStub() throws IOException {
		_server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		_executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "ContentServerStub");
			t.setDaemon(true);
			return t;
		});
		_server.setExecutor(_executor);
		_server.createContext("/", this);
		_server.start();
	}

	public int getPort() {
		return _server.getAddress().getPort();
	}

	public void stop() {
		_server.stop(0);
		_executor.shutdownNow();
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] answer = answer(exchange).toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
		} finally {
			exchange.close();
		}
	}

	private StringBuilder answer(HttpExchange exchange) throws IOException {
		StringBuilder out = new StringBuilder();
		Headers headers = exchange.getRequestHeaders();
		out.append("method=").append(exchange.getRequestMethod()).append('\n');
		out.append("path=").append(exchange.getRequestURI().getPath()).append('\n');
		out.append("query=").append(exchange.getRequestURI().getRawQuery()).append('\n');
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			for (String value : header.getValue()) {
				out.append("header.").append(header.getKey()).append('=').append(value).append('\n');
			}
		}
		Map<String, String> cookies = cookies(headers);
		for (Map.Entry<String, String> cookie : cookies.entrySet()) {
			out.append("cookie.").append(cookie.getKey()).append('=').append(cookie.getValue()).append('\n');
		}

		byte[] body = readAll(exchange.getRequestBody());
		String contentType = headers.getFirst("Content-Type");
		Map<String, String> fields = new LinkedHashMap<String, String>();
		if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
			for (String pair : new String(body, StandardCharsets.US_ASCII).split("&")) {
				String[] nameValue = pair.split("=", 2);
				String name = URLDecoder.decode(nameValue[0], "UTF-8");
				String value = nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "";
				fields.put(name, value);
				out.append("field.").append(name).append('=').append(value).append('\n');
			}
		} else if (contentType != null && contentType.startsWith("multipart/form-data")) {
			Matcher boundary = Pattern.compile("boundary=([^;]+)").matcher(contentType);
			if (boundary.find()) {
				parts(body, boundary.group(1), fields, out);
			}
		} else if (body.length > 0) {
			out.append("body=").append(new String(body, StandardCharsets.UTF_8)).append('\n');
		}

		String session = cookies.get("JSESSIONID");
		if ("login".equals(fields.get("ftcmd")) && fields.get("username") != null
				&& fields.get("username").length() > 0 && fields.get("password") != null) {
			session = UUID.randomUUID().toString();
			_sessions.add(session);
			exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		} else if ("logout".equals(fields.get("ftcmd")) && session != null) {
			_sessions.remove(session);
			out.append("session.ended=").append(session).append('\n');
			session = null;
		}
		out.append("session=").append(session != null && _sessions.contains(session) ? session : "none").append('\n');

		String token = headers.getFirst("X-CSRF-Token");
		String csrf = "none";
		if (token != null && session != null && _sessions.contains(session)) {
			csrf = token.equals(CSRFUtility.encrypt(session)) ? "match" : "mismatch";
		}
		out.append("csrf=").append(csrf).append('\n');
		return out;
	}

	/**
	 * Echoes each part as "part.NAME=FILENAME:CONTENT" (no filename for plain fields), and keeps the
	 * plain fields' values in fields.
	 */
	private static void parts(byte[] body, String boundary, Map<String, String> fields, StringBuilder out) {
		// ISO-8859-1 maps every byte to one char, so part contents keep their bytes.
		String all = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		for (String part : all.split(Pattern.quote(delimiter))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String partHeaders = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			content = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			Map<String, String> params = new LinkedHashMap<String, String>();
			Matcher m = _PAT_PARAM.matcher(partHeaders);
			while (m.find()) {
				params.put(m.group(1), m.group(2));
			}
			String name = params.get("name");
			String filename = params.get("filename");
			if (filename == null) {
				fields.put(name, content);
				out.append("part.").append(name).append('=').append(content).append('\n');
			} else {
				out.append("part.").append(name).append('=').append(filename).append(':').append(content).append('\n');
			}
		}
	}

	private static Map<String, String> cookies(Headers headers) {
		Map<String, String> cookies = new LinkedHashMap<String, String>();
		List<String> values = headers.get("Cookie");
		for (String header : values == null ? new ArrayList<String>() : values) {
			for (String cookie : header.split(";")) {
				String[] nameValue = cookie.trim().split("=", 2);
				if (nameValue.length == 2 && !nameValue[0].startsWith("$")) {
					cookies.put(nameValue[0], nameValue[1]);
				}
			}
		}
		return cookies;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}
}

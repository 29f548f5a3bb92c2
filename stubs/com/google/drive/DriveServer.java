/*
 * Stand-in for Google Drive's server (its v3 REST API), which can't be had here: a small HTTP server
 * on 127.0.0.1 that stores the files uploaded to it and lists them. It answers what the app's
 * gdrive.UploadService calls:
 *   POST /upload/drive/v3/files?uploadType=multipart  (multipart/related: JSON {"name": ...}, then the bytes)
 *   GET  /drive/v3/files                              ({"files": [{"id", "name", "size"}, ...]})
 *   GET  /drive/v3/files/<id>?alt=media               (the bytes)
 * Each request needs "Authorization: Bearer <token>" with a token given at the start (standing in for
 * Google's OAuth check); any other gets 401. The app finds the server through its preference "driveUrl"
 * (default: string gdrive_url), which tests and runs set to address().
 * Run alone: java -cp target/classes com.google.drive.DriveServer TOKEN...  (prints the address)
 */
package com.google.drive;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DriveServer implements HttpHandler {
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern NAME = Pattern.compile("\"name\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	private final HttpServer server;
	private final Set<String> tokens;
	private final List<String> names = new ArrayList<>();
	private final List<byte[]> contents = new ArrayList<>();

	/** Starts on a free port of 127.0.0.1, accepting the given OAuth tokens. */
	public DriveServer (String... tokens) throws IOException {
		this.tokens = new HashSet<>(Arrays.asList(tokens));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	public String address () {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop () {
		server.stop(0);
	}

	@Override
	public void handle (HttpExchange exchange) throws IOException {
		try {
			final byte[] body = readAll(exchange.getRequestBody());
			final String auth = exchange.getRequestHeaders().getFirst("Authorization");
			final String path = exchange.getRequestURI().getPath();
			if (null == auth || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7)))
				reply(exchange, 401, "{\"error\": {\"code\": 401, \"message\": \"Invalid Credentials\"}}");
			else if ("POST".equals(exchange.getRequestMethod()) && "/upload/drive/v3/files".equals(path))
				upload(exchange, body);
			else if ("/drive/v3/files".equals(path))
				reply(exchange, 200, list());
			else if (path.startsWith("/drive/v3/files/"))
				download(exchange, path.substring(16));
			else
				reply(exchange, 404, "{\"error\": {\"code\": 404, \"message\": \"Not Found\"}}");
		} finally {
			exchange.close();
		}
	}

	/**
	 * uploadType is not read, so any POST here is parsed as multipart; Drive also takes media and
	 * resumable uploads.
	 */
	private void upload (HttpExchange exchange, byte[] body) throws IOException {
		final Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		if (!boundary.find()) {
			reply(exchange, 400, "{\"error\": {\"code\": 400, \"message\": \"multipart/related expected\"}}");
			return;
		}
		final byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		final List<byte[]> parts = new ArrayList<>();
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			final int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			final int end = indexOf(body, delimiter, start + delimiter.length);
			if (headersEnd < 0 || end < 0 || headersEnd > end)
				break;
			parts.add(Arrays.copyOfRange(body, headersEnd + 4, end - 2)); // less the CRLF before the delimiter
			start = end;
		}
		final Matcher name = 2 == parts.size() ? NAME.matcher(new String(parts.get(0), StandardCharsets.UTF_8)) : null;
		if (null == name || !name.find()) {
			reply(exchange, 400, "{\"error\": {\"code\": 400, \"message\": \"metadata and media expected\"}}");
			return;
		}
		final int id;
		synchronized (this) {
			names.add(name.group(1));
			contents.add(parts.get(1));
			// Ids run 1, 2, 3 in upload order, where Drive gives opaque strings.
			id = names.size();
		}
		reply(exchange, 200, "{\"id\": \"" + id + "\", \"name\": \"" + name.group(1) + "\"}");
	}

	/**
	 * Every file comes in one answer, and q, fields and pageSize are ignored; Drive pages with
	 * nextPageToken.
	 */
	private synchronized String list () {
		final StringBuilder sb = new StringBuilder("{\"files\": [");
		for (int i = 0; i < names.size(); i++)
			sb.append(0 == i ? "" : ", ").append("{\"id\": \"").append(i + 1).append("\", \"name\": \"").append(names.get(i))
				.append("\", \"size\": \"").append(contents.get(i).length).append("\"}");
		return sb.append("]}").toString();
	}

	/**
	 * alt is not read: the bytes come back even without alt=media, where Drive answers with
	 * metadata.
	 */
	private void download (HttpExchange exchange, String id) throws IOException {
		final byte[] content;
		synchronized (this) {
			final int index = id.matches("[0-9]{1,9}") ? Integer.parseInt(id) - 1 : -1;
			content = index >= 0 && index < contents.size() ? contents.get(index) : null;
		}
		if (null == content) {
			reply(exchange, 404, "{\"error\": {\"code\": 404, \"message\": \"File not found: " + id + "\"}}");
		} else {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, content.length);
			exchange.getResponseBody().write(content);
		}
	}

	private static void reply (HttpExchange exchange, int status, String json) throws IOException {
		final byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	private static byte[] readAll (InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static int indexOf (byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	public static void main (String[] args) throws IOException {
		System.out.println(new DriveServer(args).address());
	}
}

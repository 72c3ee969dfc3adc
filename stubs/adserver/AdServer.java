/*
 * Stand-in for the ad SDK's server, which can't be had here. On 127.0.0.1 at the port of the
 * address it is given, it serves from data/ beside this file: /list, the sample recommendation
 * list as JSON (gzip when the request accepts it), /icons/NAME and /apks/NAME with Content-Length
 * and Range (206); any POST is a stats report, kept in reports.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public final class AdServer implements HttpHandler {

	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File data;
	private final String base;
	/** The bodies of the stats reports received, in order. */
	public final List<String> reports = new CopyOnWriteArrayList<String>();
	/** When false, Range is ignored and every file is sent whole with 200. */
	public volatile boolean ranges = true;

	public AdServer(String address, File data) throws IOException {
		URI uri = URI.create(address);
		this.base = "http://127.0.0.1:" + uri.getPort();
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
		server.createContext("/", this);
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			if ("POST".equals(exchange.getRequestMethod())) {
				reports.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				send(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/list")) {
				sendList(exchange);
				return;
			}
			File file = new File(data, path.substring(path.lastIndexOf('/') + 1));
			if (!(path.startsWith("/icons/") || path.startsWith("/apks/")) || !file.isFile()) {
				send(exchange, 404, new byte[0]);
				return;
			}
			sendFile(exchange, Files.readAllBytes(file.toPath()));
		} catch (IOException e) {
			// the client went away before the body was sent (FileDownloader reads only the length first)
		} finally {
			exchange.close();
		}
	}

	private void sendList(HttpExchange exchange) throws IOException {
		String list = new String(Files.readAllBytes(new File(data, "list.json").toPath()), StandardCharsets.UTF_8);
		byte[] body = list.replace("{base}", base).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (accepted != null && accepted.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(zipped);
			gzip.write(body);
			gzip.close();
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		send(exchange, 200, body);
	}

	private void sendFile(HttpExchange exchange, byte[] bytes) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		Matcher m = range == null ? null : RANGE.matcher(range);
		if (!ranges || m == null || !m.matches()) {
			send(exchange, 200, bytes);
			return;
		}
		int from = Integer.parseInt(m.group(1));
		int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
		if (from > to) {
			exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
			send(exchange, 416, new byte[0]);
			return;
		}
		exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
		byte[] part = new byte[to - from + 1];
		System.arraycopy(bytes, from, part, 0, part.length);
		send(exchange, 206, part);
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}

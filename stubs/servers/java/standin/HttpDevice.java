// Stand-in for a device that an HTTP gateway talks to, and for the web setup page of a GC-100 /
// iTach that the app calls to set up an RS232 port (GET /Serial<n>.cgi?C=..&B=..&F=..&P=..&A=Apply,
// POST /serial.htm with MULTIPORT, BAUD, FLOW, STOPBITS, PARITY, DATABITS, clksubmit): an HTTP
// server on loopback that records each request and answers 200 with what the reply function makes
// of it (null: an empty body).
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class HttpDevice {
	public static class Request {
		public final String method;
		/** The path with its query, as sent ("/Serial1.cgi?C=1&B=4&F=0&P=0&A=Apply"). */
		public final String path;
		/** Case-insensitive names. */
		public final Map<String, List<String>> headers;
		public final String body;

		Request(String method, String path, Map<String, List<String>> headers, String body) {
			this.method = method;
			this.path = path;
			this.headers = headers;
			this.body = body;
		}

		@Override
		public String toString() {
			return method + " " + path + (body.isEmpty() ? "" : " " + body);
		}
	}

	public final Recorder<Request> requests = new Recorder<>();
	private HttpServer server;

	/** Port 80 for the setup page (the app names no port there); 0 picks a free port. */
	public static HttpDevice start(String host, int port, Function<Request, String> reply) throws IOException {
		HttpDevice d = new HttpDevice();
		d.server = HttpServer.create(new InetSocketAddress(host, port), 0);
		d.server.createContext("/", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			Request request = new Request(exchange.getRequestMethod(),
					exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query),
					exchange.getRequestHeaders(),
					new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			d.requests.add(request);
			String answer = reply == null ? null : reply.apply(request);
			byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		d.server.start();
		return d;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}
}

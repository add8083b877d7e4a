// Stand-in for the remote box that the app pairs with and relays its gateway connections through:
// it sends its AMX beacon to 127.0.0.1:9131 (SDKClass=Utility, Make=iRuleBox, Model=RemoteBox, as
// MinionPairTask looks for it, with its UUID and Config-URL), answers POST /pair with "ok", and
// serves the relay calls of com.lanrozo.remote.MinionServer (protocol in its top comment): a tcp
// connection is a real socket to the device, an http send a real request, and what comes back
// (status, received bytes, response bodies) waits for GET /messages.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds an HTTP server to a free loopback port, so each instance gets its own config URL and UUID,
 * then starts its beacon. serve dispatches on the request path and keeps one socket per relay
 * uuid. Each status or data event is queued as a map until the next GET /messages returns the
 * whole list as JSON and empties it. A failed connect is reported as a NOT_CONNECTED message
 * rather than as an error status, while a failed send answers 502 with the exception text. Every
 * call except messages is recorded in calls.
 */
public class RemoteBox {
	/** Each call served, e.g. "pair", "connect tcp 127.0.0.1:4998", "send tcp 127.0.0.1:4998". */
	public final Recorder<String> calls = new Recorder<>();
	public final String uuid;
	public final String configUrl;
	private final HttpServer server;
	private final AmxBeacon beacon;
	private final Map<String, Socket> sockets = new ConcurrentHashMap<>();
	private final List<Map<String, Object>> messages = new ArrayList<>();

	public static RemoteBox start() throws IOException {
		return new RemoteBox(HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
	}

	private RemoteBox(HttpServer server) throws IOException {
		this.server = server;
		configUrl = "http://127.0.0.1:" + server.getAddress().getPort();
		uuid = "RemoteBox_" + server.getAddress().getPort();
		server.createContext("/", this::serve);
		server.start();
		beacon = AmxBeacon.start("127.0.0.1", 9131, 500, "UUID=" + uuid, "SDKClass=Utility", "Make=iRuleBox",
				"Model=RemoteBox", "Config-URL=" + configUrl);
	}

	public void stop() {
		beacon.stop();
		server.stop(0);
		for (String id : sockets.keySet()) {
			close(id);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String call = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String answer = "";
		int status = 200;
		try {
			if (call.equals("pair")) {
				answer = "ok";
			} else if (call.equals("connect")) {
				connect(form);
			} else if (call.equals("disconnect")) {
				close(form.get("uuid"));
			} else if (call.equals("send")) {
				send(form);
			} else if (call.equals("messages")) {
				synchronized (messages) {
					answer = new Gson().toJson(messages);
					messages.clear();
				}
			} else {
				status = 404;
			}
		} catch (IOException e) {
			status = 502;
			answer = e.toString();
		}
		if (!call.equals("messages")) {
			calls.add(form.containsKey("type") ? call + " " + form.get("type") + " " + form.get("host") + ":" + form.get("port") : call);
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void connect(Map<String, String> form) {
		String id = form.get("uuid");
		close(id);
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(form.get("host"), Integer.parseInt(form.get("port"))), 2000);
			sockets.put(id, socket);
			message(form, "status", "CONNECTED");
			TcpServer.daemon("standin remote box " + id, () -> {
				byte[] buf = new byte[4096];
				try {
					InputStream in = socket.getInputStream();
					for (int n; (n = in.read(buf)) > 0;) {
						message(form, "data", Base64.getEncoder().encodeToString(Arrays.copyOf(buf, n)));
					}
				} catch (IOException e) {
					// closed by disconnect or by the device
				}
				if (sockets.remove(id, socket)) {
					message(form, "status", "NOT_CONNECTED");
				}
			});
		} catch (IOException e) {
			message(form, "status", "NOT_CONNECTED");
		}
	}

	private void send(Map<String, String> form) throws IOException {
		byte[] data = Base64.getDecoder().decode(form.get("data"));
		if (!"http".equals(form.get("type"))) {
			Socket socket = sockets.get(form.get("uuid"));
			if (socket == null) {
				throw new IOException("not connected");
			}
			socket.getOutputStream().write(data);
			socket.getOutputStream().flush();
			return;
		}
		// As HTTPConnection builds it: host may hold a scheme and a directory path.
		String[] scheme = form.get("host").split("://", 2);
		String rest = scheme[scheme.length - 1];
		int slash = rest.indexOf('/');
		String dir = slash < 0 ? "" : rest.substring(slash);
		String path = new String(data, StandardCharsets.UTF_8);
		path = dir + (path.startsWith("/") || path.startsWith("?") || dir.endsWith("?") ? "" : "/") + path;
		String method = form.getOrDefault("method", "GET").toUpperCase();
		String[] split = method.equals("GET") ? new String[] { path } : path.split("\\?", 2);
		URL url = new URL((scheme.length > 1 ? scheme[0] : "http") + "://" + (slash < 0 ? rest : rest.substring(0, slash))
				+ ":" + form.get("port") + (split[0].startsWith("/") ? "" : "/") + split[0].replace(" ", "%20"));
		HttpURLConnection http = (HttpURLConnection) url.openConnection();
		http.setRequestMethod(method);
		if (!form.getOrDefault("username", "").isEmpty()) {
			http.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
					(form.get("username") + ":" + form.get("password")).getBytes(StandardCharsets.UTF_8)));
		}
		for (String header : form.getOrDefault("headers", "").split(",")) {
			String[] pair = header.split("=", 2);
			if (pair.length == 2) {
				http.setRequestProperty(pair[0], pair[1]);
			}
		}
		if (split.length > 1) {
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", form.get("contentType"));
			http.getOutputStream().write(split[1].getBytes(StandardCharsets.UTF_8));
		}
		byte[] body = http.getInputStream().readAllBytes();
		if (body.length > 0) {
			message(form, "data", Base64.getEncoder().encodeToString(body));
		}
	}

	private void close(String id) {
		Socket socket = id == null ? null : sockets.remove(id);
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private void message(Map<String, String> form, String key, String value) {
		Map<String, Object> message = new LinkedHashMap<>();
		message.put("uuid", form.get("uuid"));
		message.put("host", form.get("host"));
		message.put("port", Integer.parseInt(form.get("port")));
		message.put(key, value);
		synchronized (messages) {
			messages.add(message);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}

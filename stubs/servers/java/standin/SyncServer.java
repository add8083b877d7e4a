/*
 * Stand-in for the sync server (and the licence server behind it) that the app logs in to and
 * syncs from: HTTP on 127.0.0.1, serving each account's own files from dataDir/<account>/ and
 * keeping gateway backups in memory. Layout of an account folder:
 *   account.properties (password=...), handsets.xml, device<id>.xml, image<id>.png,
 *   handset<id>/panels.xml, devices.xml, feedbacks.xml, metadata.xml, images.xml
 * A plain socket server rather than com.sun.net.httpserver: that one writes "Set-cookie", and on
 * the JVM URLConnector's getHeaderFields().get("Set-Cookie") is case-sensitive.
 * It also stands in for the account login service the app tries when the server refuses a login
 * (R.string.gmail_auth_host, https): HTTPS on the next port, with a self-signed certificate made
 * by the JDK's keytool, where /accounts/ClientLogin always answers 403 "Error=BadAuthentication",
 * as that service does for a refused login.
 * Run by hand: java standin.SyncServer <port> <dataDir>
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SyncServer {
	// The error texts the app looks for (ResourceStrings).
	static final String SERVER_ERROR = "ERROR:[600] Server error";
	static final String NOT_LOGGED_IN = "ERROR:[601] User is not logged in.";
	static final String NO_BACKUP = "ERROR:[602] Gateways backup is not available";
	static final String NO_HANDSET = "ERROR:[603] Handset is not available";
	static final String COOKIE = "SID";
	static final String CLIENT_LOGIN = "/accounts/ClientLogin";

	private final ServerSocket socket;
	private final ServerSocket tlsSocket;
	private final File dataDir;
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final Map<String, byte[]> backups = new ConcurrentHashMap<String, byte[]>();
	private static SSLContext tls;

	private SyncServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		try {
			tlsSocket = tls().getServerSocketFactory().createServerSocket(port + 1, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		for (ServerSocket s : new ServerSocket[] { socket, tlsSocket }) {
			Thread acceptor = new Thread(() -> accept(s), "SyncServer");
			acceptor.setDaemon(true);
			acceptor.start();
		}
	}

	public static SyncServer start(int port, File dataDir) throws IOException {
		return new SyncServer(port, dataDir);
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
			tlsSocket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private void accept(ServerSocket listener) {
		while (!listener.isClosed()) {
			try {
				Socket client = listener.accept();
				Thread t = new Thread(() -> serve(client), "SyncServer-request");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// socket closed by stop()
			}
		}
	}

	// One request per connection (request line, headers, Content-Length body); the answer closes it.
	private void serve(Socket client) {
		try (Socket c = client) {
			c.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(new BufferedInputStream(c.getInputStream()));
			String[] request = readLine(in).split(" ");
			Map<String, String> headers = new HashMap<String, String>();
			for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
				int colon = line.indexOf(':');
				if (colon > 0)
					headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
			byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
			in.readFully(body);
			StringBuilder setCookie = new StringBuilder();
			byte[] answer;
			try {
				answer = handle(request[1], headers.get("cookie"), body, setCookie);
			} catch (Exception e) {
				answer = SERVER_ERROR.getBytes(StandardCharsets.UTF_8);
			}
			// 200 but for the login service's refusal: the app reads the sync server's error texts from
			// the body (URLConnector turns other codes into text).
			String status = request[1].startsWith(CLIENT_LOGIN) ? "403 Forbidden" : "200 OK";
			String head = "HTTP/1.1 " + status + "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n"
					+ (setCookie.length() > 0 ? "Set-Cookie: " + setCookie + "\r\n" : "") + "\r\n";
			OutputStream out = c.getOutputStream();
			out.write(head.getBytes(StandardCharsets.ISO_8859_1));
			out.write(answer);
			out.flush();
		} catch (Exception e) {
			// client went away or sent no request
		}
	}

	private byte[] handle(String target, String cookieHeader, byte[] body, StringBuilder setCookie) throws IOException {
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q);
		Map<String, String> params = parse(q < 0 ? null : target.substring(q + 1));
		if (path.equals("/login/applogin")) {
			params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
			return text(login(params.get("Email"), params.get("Password"), setCookie));
		}
		if (path.equals(CLIENT_LOGIN))
			return text("Error=BadAuthentication\n");
		String account = session(cookieHeader, params.get("iRuleSessionId"));
		if (account == null)
			return text(NOT_LOGGED_IN);
		File accDir = new File(dataDir, account);
		switch (path) {
		case "/iruleweb/downloadHandsets":
			String handsets = new String(Files.readAllBytes(new File(accDir, "handsets.xml").toPath()), StandardCharsets.UTF_8);
			// Licence server stand-in: it ALWAYS refuses. Whatever the account's file says, the
			// answer carries license="Not Licensed", which AuthenticationAsynchTask.checkLicense
			// turns into the licence error. Never answer a passing licence here.
			return text(handsets.replaceAll("\\slicense=\"[^\"]*\"", "")
					.replaceFirst("<Handsets", "<Handsets license=\"Not Licensed\""));
		case "/iruleweb/downloadPanels":
			return handsetFile(accDir, params, "panels.xml");
		case "/iruleweb/downloadDevices":
			return handsetFile(accDir, params, "devices.xml");
		case "/iruleweb/downloadFeedbacks":
			return handsetFile(accDir, params, "feedbacks.xml");
		case "/iruleweb/downloadDeviceMetaDataList":
			return handsetFile(accDir, params, "metadata.xml");
		case "/iruleweb/downloadImages":
			return handsetFile(accDir, params, "images.xml");
		case "/iruleweb/downloadDevice":
			return idFile(accDir, "device", params.get("device"), ".xml");
		case "/iruleweb/downloadImage":
			return idFile(accDir, "image", params.get("image"), ".png");
		case "/iruleweb/uploadGateways":
			backups.put(account, body);
			return text("OK");
		case "/iruleweb/downloadGateways":
			byte[] backup = backups.get(account);
			return backup == null ? text(NO_BACKUP) : backup;
		default:
			return text(SERVER_ERROR);
		}
	}

	// A self-signed key for 127.0.0.1, made once by keytool into a temporary key store.
	private static synchronized SSLContext tls() throws IOException {
		if (tls != null)
			return tls;
		File store = File.createTempFile("syncserver", ".p12");
		store.delete();
		store.deleteOnExit();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process p = new ProcessBuilder(keytool, "-genkeypair", "-keystore", store.getPath(), "-storetype", "PKCS12",
				"-storepass", "standin", "-alias", "standin", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-validity", "2")
				.redirectErrorStream(true).start();
		p.getInputStream().readAllBytes();
		try {
			if (p.waitFor() != 0)
				throw new IOException("keytool failed");
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				ks.load(in, "standin".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "standin".toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return tls = ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	// Answers as AuthenticationAsynchTask parses it: the token after the last '=' of the body, and
	// the same token as the session cookie; a refused login names its reason.
	private String login(String user, String password, StringBuilder setCookie) throws IOException {
		File props = user == null || !user.matches("[\\w@.+-]+") || user.contains("..") ? null
				: new File(new File(dataDir, user), "account.properties");
		if (props == null || !props.isFile())
			return "user doesn't exist";
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(props)) {
			p.load(in);
		}
		if (password == null || !password.equals(p.getProperty("password")))
			return "wrong password";
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, user);
		setCookie.append(COOKIE).append('=').append(token).append("; Path=/");
		return COOKIE + "=" + token + "\r\n";
	}

	// The session cookie the app got at login, else the token it sends as iRuleSessionId.
	private String session(String cookieHeader, String token) {
		if (cookieHeader != null) {
			for (String c : cookieHeader.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1]))
					return sessions.get(kv[1]);
			}
		}
		return token == null ? null : sessions.get(token);
	}

	private byte[] handsetFile(File accDir, Map<String, String> params, String name) throws IOException {
		Long handset = id(params.get("handset"));
		File dir = new File(accDir, "handset" + handset);
		return handset == null || !dir.isDirectory() ? text(NO_HANDSET) : file(new File(dir, name));
	}

	private byte[] idFile(File accDir, String prefix, String id, String suffix) throws IOException {
		Long n = id(id);
		return n == null ? text(SERVER_ERROR) : file(new File(accDir, prefix + n + suffix));
	}

	private static byte[] file(File f) throws IOException {
		return f.isFile() ? Files.readAllBytes(f.toPath()) : text(SERVER_ERROR);
	}

	private static Long id(String s) {
		try {
			return s == null ? null : Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null || query.isEmpty())
			return params;
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return params;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read())
			if (b != '\r')
				line.write(b);
		return line.toString(StandardCharsets.ISO_8859_1);
	}

	public static void main(String[] args) throws Exception {
		SyncServer s = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("SyncServer on http://127.0.0.1:" + s.getPort() + " (login service https on the next port) serving " + args[1]);
		Thread.currentThread().join();
	}
}

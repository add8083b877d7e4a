package com.lanrozo.remote;

import android.util.Base64;
import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.HTTPConnection;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.ConnectionStatusEvent;
import com.lanrozo.event.GetMessagesFromServer;
import com.lanrozo.event.ReceivedDataEvent;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.json.GsonProvider;
import com.lanrozo.settings.Settings;
import com.lanrozo.utils.Installation;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Client of the paired remote box, which relays the app's gateway connections. The box is usable
 * while Settings holds a paired box (getPairedBox) that discovery currently sees; its URL is the
 * config URL stored at pairing (getBoxConfigUrl).
 *
 * Relay protocol: form-encoded requests to the box URL; each one carries PhoneID (Installation.id).
 *   POST /connect     uuid, type (tcp), host, port: the box opens that connection.
 *   POST /disconnect  uuid, type, host, port: the box closes it.
 *   POST /send        uuid, type (tcp|http), host, port, data (Base64 of the bytes; for http the
 *                     UTF-8 path and query to request) and for http also method, username,
 *                     password (when set), headers (when any: comma separated name=value pairs,
 *                     the gateway's own and a SOAP body's SOAPAction) and, when there is a body,
 *                     contentType (text/xml for a POST's SOAP body, else
 *                     application/x-www-form-urlencoded); the box sends the data on that connection
 *                     (for http: makes the request with basic auth, those headers and that body
 *                     type). A 200 answer counts as sent.
 *   GET  /messages    answers a JSON array of what happened since the last poll, oldest first:
 *                     {"uuid":"..","host":"..","port":4998,"status":"CONNECTED"} (a ConnectionStatus
 *                     name: CONNECTED or NOT_CONNECTED) and {"uuid":"..","host":"..","port":4998,
 *                     "data":"<Base64>"} (bytes received on, or the http response body of, that
 *                     connection); host and port as given in /connect or /send.
 * Any 2xx answer is success; the bodies of connect, disconnect and send are not read. Messages
 * are polled every second through GetMessagesFromServer on the bus, and fired as
 * ConnectionStatusEvent (fromServer) and ReceivedDataEvent. When the box is lost (unpaired, no
 * longer discovered) or the client stopped, the connections still relayed get NOT_CONNECTED
 * (fromServer), which sends them back to connecting directly.
 */
public class MinionServer implements GetMessagesFromServer.Handler {
	private final static String LOG_TAG = MinionServer.class.getSimpleName();
	private static final double LOOK_INTERVAL = 5.0;
	private static final double POLL_INTERVAL = 1.0;
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static volatile MinionServer instance = new MinionServer();

	private final AsyncHttpClient client = new AsyncHttpClient();
	private final Map<UUID, Connection> relayed = new ConcurrentHashMap<UUID, Connection>();
	private volatile String boxUrl = null;
	private volatile boolean stopped = false;
	private boolean querying = false;

	/** One message of GET /messages. */
	private static class Message {
		String uuid;
		String host;
		int port;
		String status;
		String data;
	}

	/** Starts looking for the paired box (a stopped client is replaced) and, once seen, polling it. */
	public static synchronized void queryForMinion() {
		if (instance.stopped) {
			instance = new MinionServer();
		}
		if (!instance.querying) {
			instance.querying = true;
			BusProvider.get().register(instance, GetMessagesFromServer.TYPE);
			instance.schedule(0);
		}
	}

	public static MinionServer get() {
		return instance;
	}

	public static boolean shouldUseMinion() {
		return instance.boxUrl != null;
	}

	public synchronized void stop() {
		stopped = true;
		boxUrl = null;
		dropConnections(true);
		BusProvider.get().unregister(this, GetMessagesFromServer.TYPE);
	}

	public void connect(Connection connection, AsyncHttpResponseHandler handler) throws RemoteServerStoppedException {
		post("connect", params(connection), handler);
		relayed.put(connection.getUUID(), connection);
	}

	public void disconnect(Connection connection, AsyncHttpResponseHandler handler) throws RemoteServerStoppedException {
		relayed.remove(connection.getUUID());
		post("disconnect", params(connection), handler);
	}

	public void sendData(final Connection connection, Object data, final AsyncHttpResponseHandler handler)
			throws Exception {
		RequestParams params = params(connection);
		byte[] bytes = data instanceof byte[] ? (byte[]) data : String.valueOf(data).getBytes(UTF8);
		params.put("data", Base64.encodeToString(bytes, Base64.NO_WRAP));
		if (connection instanceof HTTPConnection) {
			HTTPConnection http = (HTTPConnection) connection;
			params.put("method", http.getMethod());
			if (connection.getUsername() != null && connection.getPassword() != null) {
				params.put("username", connection.getUsername());
				params.put("password", connection.getPassword());
			}
			String[] query = new String(bytes, UTF8).split("\\?", 2);
			String body = query.length > 1 && !"GET".equalsIgnoreCase(http.getMethod()) ? query[1] : null;
			String soapAction = HTTPConnection.soapAction(body);
			String headers = http.getHeaders();
			if (soapAction != null) {
				headers = (headers == null || headers.isEmpty() ? "" : headers + ",") + "SOAPAction=" + soapAction;
			}
			if (headers != null && !headers.isEmpty()) {
				params.put("headers", headers);
			}
			if (body != null) {
				params.put("contentType", HTTPConnection.contentType(http.getMethod(), soapAction));
			}
		}
		post("send", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] body) {
				BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.SUCCESS));
				handler.onSuccess(statusCode, headers, body);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
				handler.onFailure(statusCode, headers, body, error);
			}
		});
	}

	@Override
	public void getMessages(GetMessagesFromServer evt) {
		if (stopped) {
			return;
		}
		boxUrl = findBox();
		if (boxUrl == null) {
			dropConnections(false);
			schedule(LOOK_INTERVAL);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("PhoneID", Installation.id(GlobalApplication.getApplication()));
		client.get(boxUrl + "/messages", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				try {
					Message[] messages = GsonProvider.GSON.fromJson(content, Message[].class);
					if (messages != null) {
						for (Message message : messages) {
							deliver(message);
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "Unreadable messages from the remote box", e);
				}
				schedule(POLL_INTERVAL);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(LOG_TAG, "Unable to get messages from the remote box", error);
				schedule(LOOK_INTERVAL);
			}
		});
	}

	private void schedule(double seconds) {
		if (!stopped) {
			GetMessagesFromServer next = new GetMessagesFromServer();
			BusProvider.get().cancelEvents(next);
			BusProvider.get().fire(next, seconds);
		}
	}

	private void post(String path, RequestParams params, AsyncHttpResponseHandler handler) throws RemoteServerStoppedException {
		String url = boxUrl;
		if (stopped || url == null) {
			throw new RemoteServerStoppedException();
		}
		client.post(url + "/" + path, params, handler);
	}

	private static RequestParams params(Connection connection) {
		RequestParams params = new RequestParams();
		params.put("PhoneID", Installation.id(GlobalApplication.getApplication()));
		params.put("uuid", connection.getUUID().toString());
		params.put("type", connection instanceof HTTPConnection ? "http" : "tcp");
		params.put("host", connection.getHost());
		params.put("port", String.valueOf(connection.getPort()));
		return params;
	}

	/** The stored config URL of the paired box while discovery sees it, else null. */
	private static String findBox() {
		if (GlobalApplication.dataManager == null || GlobalApplication.metaDataManager == null) {
			return null;
		}
		Object object = GlobalApplication.dataManager.getDataObjectModelById(null, Settings.class, "settings.xml");
		if (!(object instanceof Settings)) {
			return null;
		}
		Settings settings = (Settings) object;
		String pairedBox = settings.getPairedBox();
		if (pairedBox == null || pairedBox.length() == 0
				|| GlobalApplication.metaDataManager.getDiscoveredDevice(pairedBox) == null) {
			return null;
		}
		return settings.getBoxConfigUrl();
	}

	private void dropConnections(boolean suppressReconnect) {
		for (Connection connection : relayed.values()) {
			BusProvider.get().fire(new ConnectionStatusEvent(connection.getHost(), connection.getPort(),
					ConnectionStatus.NOT_CONNECTED, true, suppressReconnect, connection.getUUID()));
		}
		relayed.clear();
	}

	private void deliver(Message message) {
		UUID uuid = message.uuid == null ? null : UUID.fromString(message.uuid);
		if (ConnectionStatus.NOT_CONNECTED.name().equals(message.status) && uuid != null) {
			relayed.remove(uuid);
		}
		if (message.status != null) {
			// Cancels the connect timeout that Connection left pending for this host and port.
			BusProvider.get().cancelAndFireEvent(new ConnectionStatusEvent(message.host, message.port,
					ConnectionStatus.valueOf(message.status), true, false, uuid));
		}
		if (message.data != null) {
			BusProvider.get().fire(new ReceivedDataEvent(message.host, message.port, Base64.decode(message.data, Base64.DEFAULT)));
		}
	}
}

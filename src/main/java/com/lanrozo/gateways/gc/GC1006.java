/*
 * Drives a gateway with three IR outputs, all on module 2, and a single serial port. It creates no
 * relay feedback, so RelayFeedback stays null. sendData frames IR commands on the main connection
 * and re-arms the response timeout, and passes serial bytes unchanged to the one TCP connection.
 * Unlike the twelve-port variant, a send that cannot start fires a failure event and starts a
 * reconnect. Output types are matched with contains, which is case-sensitive, rather than
 * equalsIgnoreCase.
 */
package com.lanrozo.gateways.gc;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.IPConnection;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.connection.TCPConnection;
import com.lanrozo.data.devices.Path;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.feedbacks.FeedbackProcessor;
import com.lanrozo.gateways.Gateways;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GC1006 extends GC100 {

	private static final String LOG_TAG = "";
	private static final String TYPE = Gateways.SERIAL;
	/**
	 * Shared by all instances of this class and kept in 0..65534 by the modulo.
	 */
	private static int messageId = 0;

	public GC1006(String gatewayName, String IP) {
		super(gatewayName, IP);
		// The main connection is created before the serial connection, and both use the same
		// hostAddress.
		connection = createConnection();
		RS232Connections = new TCPConnection[] { (TCPConnection) createConnection(hostAddress, RS232_PORT) };
	}

	@Override
	public boolean sendData(Object commandObject, Path path, Map<String, Object> otherParams) {
		if (commandObject instanceof byte[] && getConnectionStatus().equals(ConnectionStatus.CONNECTED)) {
			byte[] command = (byte[]) commandObject;
			// Any output type whose text contains the IR constant is taken as IR.
			if (path.getOutputType().contains(Gateways.IR)) {

				ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
				messageId = ++messageId % 65535;
				try {
					String commandStr = new String(command, "UTF8");
					// Channel 3 with id 12 gives the header "sendir,2:3,12,", and "getstate"
					// commands are sent unprefixed.
					String prefix = commandStr.indexOf("getstate") == 0 ? "" : "sendir,2:" + path.getOutputChannel()
							+ "," + messageId + ",";
					dataToSend.write(prefix.getBytes("UTF8"));
					dataToSend.write(command);
					dataToSend.write(new byte[] {});
					connection.sendData(dataToSend.toByteArray());
					resetTimeout();
				} catch (Exception e) {
					BusProvider.get().fire(
							new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
					startReconnect();
				}
			} else if (path.getOutputType().contains(TYPE)) {
				// Only channel 1 is valid. Other channels throw ArrayIndexOutOfBoundsException
				// before the try.
				TCPConnection conn = RS232Connections[path.getOutputChannel() - 1];
				try {
					conn.sendData(command);
				} catch (Exception e) {
					BusProvider.get().fire(new SendStatusEvent(conn.getHost(), conn.getPort(), SendStatus.FAILURE));
					startReconnect();
				}
			}
		} else {
			// Reached when the command is not a byte array or any link is down. The failure is
			// reported against the gateway's own host and port, then a reconnect starts.
			BusProvider.get().fire(new SendStatusEvent(getHostAddress(), getPort(), SendStatus.FAILURE));
			startReconnect();
		}
		return false;
	}

	@Override
	protected Connection createConnection() {
		return IPConnection.createConnection(hostAddress, port, this);
	}

	@Override
	public String getGatewayType() {
		return Gateways.GC_100_6;
	}

	@Override
	public void sendStopIR(Path path) {
		if (path.getOutputType().equalsIgnoreCase(Gateways.IR)) {
			ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
			messageId = ++messageId % 65535;

			// The IR channel is used directly as the connector on module 2; for example channel 2
			// gives "stopir,2:2".
			String stopCommand = "stopir,2:" + path.getOutputChannel();
			try {
				dataToSend.write(stopCommand.getBytes("UTF8"));
				dataToSend.write(new byte[] {});
				connection.sendData(dataToSend.toByteArray());
				resetTimeout();
			} catch (Exception e) {
				BusProvider.get().fire(
						new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
			}
		}
	}

	@Override
	protected FeedbackProcessor createFeedbackProcessor() {
		// Three IR paths for channels 1–3 feed the returned processor. The single serial path on
		// channel 1 fills RS232Feedback slot 0, matching RS232Connections slot 0.
		Path paths[] = new Path[3];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = new Path(getGatewayType(), name, Gateways.IR);
			paths[i].setOutputChannel(i + 1);
		}
		Path rs232Paths[] = { new Path(getGatewayType(), name, TYPE) };
		rs232Paths[0].setOutputChannel(1);
		RS232Feedback = new FeedbackProcessor[] { new FeedbackProcessor(rs232Paths) };
		return new FeedbackProcessor(paths);
	}

	public void processFeedback(String[] outputChannel, byte[] bytes) {
		try {
			String bytesStr = new String(bytes, "UTF8");
			// The module number is not checked: every reply starting with "state" goes to the IR
			// processor, and others, such as "completeir" notices, are dropped.
			if (bytesStr.indexOf("completeir") != 0 && bytesStr.indexOf("state") == 0) {
				GlobalApplication.executorService.execute(new FeedbackProcessor.FeedbackRunnable(feedbackProcessor, bytes));
			}
		} catch (UnsupportedEncodingException e) {
			Log.i(LOG_TAG, "Unable to create string with UTF-8 encoding", e);
		}
	}

}

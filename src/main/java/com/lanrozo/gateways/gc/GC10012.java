/*
 * Drives a gateway with six IR outputs on modules 4 and 5, one relay on module 3, and two serial
 * ports. sendData turns IR and relay commands into text frames on the main connection and re-arms
 * the response timeout. Serial bytes pass unchanged to the TCP connection chosen by channel.
 * createFeedbackProcessor builds the path sets and fills the relay and serial feedback arrays.
 * processFeedback routes main-connection replies by the module number parsed in GC100.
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

public class GC10012 extends GC100 {

	private static final String LOG_TAG = GC10012.class.getSimpleName();
	private static final String TYPE = Gateways.SERIAL;
	/**
	 * Static, so every instance of this class shares one counter. The expression ++messageId %
	 * 65535 keeps it in 0..65534; for example 65534 becomes 65535 % 65535 = 0.
	 */
	private static int messageId = 0;

	public GC10012(String gatewayName, String IP) {
		super(gatewayName, IP);
		// Index 0 (RS232_PORT) serves channel 1, and index 1 (RS232_PORT_2) serves channel 2.
		RS232Connections = new TCPConnection[] { (TCPConnection) createConnection(hostAddress, RS232_PORT),
				(TCPConnection) createConnection(hostAddress, RS232_PORT_2) };
	}

	@Override
	public boolean sendData(Object commandObject, Path path, Map<String, Object> otherParams) {
		// Nothing is sent unless the command is a byte array and the main link and both serial
		// links are CONNECTED. The method returns false in every case.
		if (commandObject instanceof byte[] && getConnectionStatus().equals(ConnectionStatus.CONNECTED)) {
			byte[] command = (byte[]) commandObject;
			if (path.getOutputType().equalsIgnoreCase(Gateways.IR)) {
				ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
				messageId = ++messageId % 65535;
				int[] pipe = getPipe(path.getOutputChannel());
				try {
					String commandStr = new String(command, "UTF8");
					// Commands starting with "getstate" go out as is. Others get a sendir header:
					// channel 5 with id 7 gives "sendir,5:2,7," followed by the command bytes.
					String prefix = (commandStr.indexOf("getstate") == 0 ? "" : "sendir," + pipe[0] + ":" + pipe[1] + "," + messageId + ",");
					dataToSend.write(prefix.getBytes("UTF8"));
					dataToSend.write(command);
					dataToSend.write(new byte[] {});
					connection.sendData(dataToSend.toByteArray());
					// Starts the response watchdog, which reconnects if the main connection sends
					// nothing back before the timeout.
					resetTimeout();
				} catch (Exception e) {
					startReconnect();
					BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
				}
			} else if (path.getOutputType().equalsIgnoreCase("Relay")) {
				ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
				try {
					String commandStr = new String(command, "UTF8");
					// Relay commands are sent on module 3, so the command bytes supply the rest of
					// "setstate,3:..." unless they start with "getstate".
					String prefix = (commandStr.indexOf("getstate") == 0 ? "" : "setstate,3:");
					dataToSend.write(prefix.getBytes("UTF8"));
					dataToSend.write(command);
					dataToSend.write(new byte[] {});
					connection.sendData(dataToSend.toByteArray());
					resetTimeout();
				} catch (Exception e) {
					startReconnect();
					BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
				}
			} else if (path.getOutputType().equalsIgnoreCase(TYPE)) {
				// Channel 1 or 2 selects index 0 or 1. Any other channel throws
				// ArrayIndexOutOfBoundsException here, outside the try.
				TCPConnection conn = RS232Connections[path.getOutputChannel() - 1];
				if (conn != null) {
					try {
						conn.sendData(command);
					} catch (Exception e) {
						startReconnect();
						BusProvider.get().fire(new SendStatusEvent(conn.getHost(), conn.getPort(), SendStatus.FAILURE));
					}
				}
			}
		}
		return false;
	}

	/**
	 * Maps a logical IR channel to {module, connector}. Channels 1–3 map to module 4, connector
	 * unchanged. Channels 4–6 map to module 5, connector = channel − 3; for example 6 gives {5,3}.
	 * Any other channel keeps the default {1,1}.
	 */
	private int[] getPipe(int channel) {
		int pipe[] = new int[] { 1, 1 };
		switch (channel) {
		case 1:
		case 2:
		case 3:
			pipe[0] = 4;
			pipe[1] = channel;
			break;
		case 4:
		case 5:
		case 6:
			pipe[0] = 5;
			pipe[1] = channel - 3;
			break;
		}
		return pipe;
	}

	@Override
	public String getGatewayType() {
		return Gateways.GC_100_12;
	}

	@Override
	protected Connection createConnection() {
		return IPConnection.createConnection(hostAddress, port, this);
	}

	/**
	 * Sends without checking connection status. On failure it only fires an event and does not
	 * reconnect. The counter is advanced even though stopir carries no id, so the next sendir id
	 * skips one value.
	 */
	@Override
	public void sendStopIR(Path path) {
		if (path.getOutputType().equalsIgnoreCase(Gateways.IR)) {
			ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
			messageId = ++messageId % 65535;
			int[] pipe = getPipe(path.getOutputChannel());
			String stopCommand = "stopir," + pipe[0] + ":" + pipe[1];
			try {
				dataToSend.write(stopCommand.getBytes("UTF8"));
				dataToSend.write(new byte[] {});
				connection.sendData(dataToSend.toByteArray());
				resetTimeout();
			} catch (Exception e) {
				BusProvider.get().fire(new SendStatusEvent(connection.getHost(), connection.getPort(), SendStatus.FAILURE));
			}
		}
	}

	/**
	 * Builds six IR paths (channels 1–6) for the returned processor. As a side effect it fills
	 * RelayFeedback with one relay path on channel 1, and RS232Feedback with serial channels 1 and
	 * 2 in RS232Connections order. These arrays stay null until this runs.
	 */
	@Override
	protected FeedbackProcessor createFeedbackProcessor() {
		Path paths[] = new Path[6];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = new Path(getGatewayType(), name, Gateways.IR);
			paths[i].setOutputChannel(i + 1);
		}
		Path relayPaths[] = { new Path(getGatewayType(), name, "Relay") };
		relayPaths[0].setOutputChannel(1);
		RelayFeedback = new FeedbackProcessor[] { new FeedbackProcessor(relayPaths) };
		Path rs232Paths1[] = { new Path(getGatewayType(), name, TYPE) };
		rs232Paths1[0].setOutputChannel(1);
		Path rs232Paths2[] = { new Path(getGatewayType(), name, TYPE) };
		rs232Paths2[0].setOutputChannel(2);
		RS232Feedback = new FeedbackProcessor[] { new FeedbackProcessor(rs232Paths1), new FeedbackProcessor(rs232Paths2) };
		return new FeedbackProcessor(paths);
	}

	public void processFeedback(String[] outputChannel, byte[] bytes) {
		try {
			String bytesStr = new String(bytes, "UTF8");
			if (outputChannel[0].equals("3")) {
				GlobalApplication.executorService.execute(new FeedbackProcessor.FeedbackRunnable(RelayFeedback[0], bytes));
			} else if (outputChannel[0].equals("4") || outputChannel[0].equals("5")) {
				// Of modules 4 and 5, only replies starting with "state" reach the IR processor;
				// for example "completeir,4:1,7" is dropped.
				if (bytesStr.indexOf("completeir") != 0 && bytesStr.indexOf("state") == 0) {
					GlobalApplication.executorService.execute(new FeedbackProcessor.FeedbackRunnable(feedbackProcessor, bytes));
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.v(LOG_TAG, "Unable to convert bytes to string using UTF-8", e);
		}
	}

}

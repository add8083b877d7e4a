/*
 * Joins a GC gateway's main connection with one or more serial TCP connections, so that
 * connecting, disconnecting, status and feedback registration cover all of them. Subclasses fill
 * RS232Connections in their constructors and RS232Feedback, plus RelayFeedback where used, in
 * createFeedbackProcessor. Slot i of RS232Connections pairs with slot i of RS232Feedback. Incoming
 * bytes go first to the superclass. Bytes from a serial connection then go to the feedback
 * processor in the same slot. Bytes from the main connection are split and handed to the
 * subclass's processFeedback.
 */
package com.lanrozo.gateways.gc;

import android.os.Handler;

import com.lanrozo.GlobalApplication;
import com.lanrozo.connection.Connection;
import com.lanrozo.connection.ConnectionStatus;
import com.lanrozo.connection.IPConnection;
import com.lanrozo.connection.TCPConnection;
import com.lanrozo.data.devices.Path;
import com.lanrozo.feedbacks.FeedbackProcessor;

import java.io.UnsupportedEncodingException;

public abstract class GC100 extends GCGateway implements Handler.Callback {

	/**
	 * Serial links, indexed by output channel minus one.
	 */
	protected TCPConnection[] RS232Connections;
	protected FeedbackProcessor[] RelayFeedback;
	protected FeedbackProcessor[] RS232Feedback;

	protected GC100(String name, String address) {
		super(name, address, IR_PORT);
	}

	@Override
	public void addFeedbackDataProcessor(FeedbackProcessor.FeedbackDataProcessor dataProcessor, Path path) {
		// After the superclass registers the processor, every serial or relay feedback processor
		// holding an equal path also gets it, so one path can reach several processors.
		super.addFeedbackDataProcessor(dataProcessor, path);
		for (FeedbackProcessor processor : RS232Feedback) {
			if (processor != null) {
				for (Path p : processor.getPaths()) {
					if (p.equals(path)) {
						processor.addFeedbackDataProcessor(dataProcessor);
					}
				}
			}
		}
		// Only some subclasses create relay feedback, so this array can stay null.
		if (RelayFeedback != null) {
			for (FeedbackProcessor processor : RelayFeedback) {
				for (Path p : processor.getPaths()) {
					if (p.equals(path)) {
						processor.addFeedbackDataProcessor(dataProcessor);
					}
				}
			}
		}
	}

	@Override
	public void finishConnecting() {
		super.finishConnecting();
		for (TCPConnection conn : RS232Connections) {
			conn.finishConnecting();
		}
	}

	@Override
	public ConnectionStatus connect() {
		// Because && short-circuits, once any step has failed the remaining serial connections are
		// not asked to connect, though each still gets the current host address.
		boolean connectionSuccess = super.connect() == ConnectionStatus.CONNECTED;
		for (TCPConnection conn : RS232Connections) {
			if (!conn.getHost().equals(hostAddress)) {
				conn.setHostAddress(hostAddress);
			}
			connectionSuccess = connectionSuccess && conn.connect() == ConnectionStatus.CONNECTED ? true : false;
		}

		return connectionSuccess ? ConnectionStatus.CONNECTED : ConnectionStatus.NOT_CONNECTED;
	}

	@Override
	public boolean disconnect() {
		boolean disconnected = super.disconnect();
		for (TCPConnection conn : RS232Connections) {
			// disconnect() is evaluated before the flag, so every serial connection is
			// disconnected even after a failure.
			disconnected = conn.disconnect() && disconnected ? true : false;
		}
		return disconnected;
	}

	@Override
	public synchronized ConnectionStatus getConnectionStatus() {
		ConnectionStatus status = super.getConnectionStatus();
		for (TCPConnection conn : RS232Connections) {
			// The result is CONNECTED only if the main link and every serial link report
			// CONNECTED. For example, main connected and one serial down gives NOT_CONNECTED.
			status = status == ConnectionStatus.CONNECTED && conn.getConnectionStatus() == ConnectionStatus.CONNECTED ? ConnectionStatus.CONNECTED
					: ConnectionStatus.NOT_CONNECTED;
		}
		return status;
	}

	/**
	 * Passes this gateway to each connection it creates, and incoming data arrives in
	 * onReceiveData with the connection that received it.
	 */
	protected Connection createConnection(String hostAddr, int portNumber) {
		return IPConnection.createConnection(hostAddr, portNumber, this);
	}

	@Override
	public boolean onReceiveData(byte[] bytes, Connection conn) {
		// The GCGateway version shown always returns false, so this branch always runs.
		if (!super.onReceiveData(bytes, conn)) {
			if (!connection.equals(conn)) {
				for (int i = 0; i < RS232Connections.length; i++) {
					if (RS232Connections[i].equals(conn)) {
						// The matching index selects the paired RS232Feedback processor, and
						// feedback is parsed on the shared executor rather than the receiving
						// thread.
						GlobalApplication.executorService.execute(new FeedbackProcessor.FeedbackRunnable(RS232Feedback[i], bytes));
						return false;
					}
				}
				return false;
			}
			try {
				// Takes the second comma field and splits it on ':'. For example "x,4:2,9" yields
				// ["4","2"]. Only the encoding exception is caught, so a reply with no comma
				// throws ArrayIndexOutOfBoundsException to the caller.
				String outputChannel[] = new String(bytes, "UTF8").split(",")[1].split(":");
				if (this instanceof GC10012) {
					((GC10012) this).processFeedback(outputChannel, bytes);
				} else if (this instanceof GC1006) {
					((GC1006) this).processFeedback(outputChannel, bytes);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}

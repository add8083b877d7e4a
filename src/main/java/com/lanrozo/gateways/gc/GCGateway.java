/*
 * Keeps a response watchdog for the main connection on a Handler bound to the main looper.
 * resetTimeout, called after each send by subclasses, schedules RESPONSE_TIMEOUT_MESSAGE at the
 * configured delay. Data from the main connection posts REMOVE_MESSAGES at the front of the queue,
 * and handleMessage then cancels the pending timeout. If the timeout fires first, handleMessage
 * calls startReconnect.
 */
package com.lanrozo.gateways.gc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.lanrozo.connection.Connection;
import com.lanrozo.data.devices.Path;
import com.lanrozo.gateways.Gateway;

import java.util.Date;

public abstract class GCGateway extends Gateway implements Handler.Callback {
	private static final String LOG_TAG = "GC_GATEWAY";
	/**
	 * IR and relay share port 4998; the serial ports are 4999 and 5000.
	 */
	protected static final int IR_PORT = 4998;
	protected static final int RELAY_PORT = 4998;
	protected static final int RS232_PORT = 4999;
	protected static final int RS232_PORT_2 = 5000;
	protected static final int RESPONSE_TIMEOUT_MESSAGE = 0;
	/**
	 * Must differ from RESPONSE_TIMEOUT_MESSAGE (0) so handleMessage can tell the two apart.
	 */
	protected static final int REMOVE_MESSAGES = 0x8000;
	/**
	 * Milliseconds.
	 */
	private int responseTimeout = 3500;
	/**
	 * Bound to the main looper, so handleMessage and the reconnect it starts run on the main
	 * thread.
	 */
	protected Handler responseHandler = new Handler(Looper.getMainLooper(), this);

	protected GCGateway(String name, String address, int port) {
		super(name, address, port);
	}

	public void sendStopIR(Path path) {
	}

	public void setResponseTimeout(double timeout) {
		// Takes seconds and stores milliseconds; 2.5 becomes 2500, and fractions of a millisecond
		// are dropped.
		this.responseTimeout = Double.valueOf(timeout * 1000).intValue();
	}

	protected void resetTimeout() {
		Log.v(LOG_TAG, "Resetting Timeout : " + new Date().getTime());
		if (responseHandler.hasMessages(RESPONSE_TIMEOUT_MESSAGE)) {
			// Removed at once: a queued REMOVE_MESSAGES would also remove the timeout posted below.
			responseHandler.removeMessages(RESPONSE_TIMEOUT_MESSAGE);
		}
		// The deadline is measured on uptimeMillis, the clock Handler uses for scheduling.
		responseHandler.sendEmptyMessageAtTime(RESPONSE_TIMEOUT_MESSAGE, SystemClock.uptimeMillis() + responseTimeout);
		Log.v(LOG_TAG, "Sent RESPONSE_TIMEOUT_MESSAGE");
	}

	@Override
	public boolean onReceiveData(byte[] bytes, Connection conn) {
		Log.v(LOG_TAG, "Recieved DATA : " + new Date().getTime());
		Log.v(LOG_TAG, new String(bytes));
		if (connection.equals(conn)) {
			Message msg = responseHandler.obtainMessage(REMOVE_MESSAGES);
			// Putting this at the front of the queue makes the cancel run ahead of any message
			// already waiting.
			responseHandler.sendMessageAtFrontOfQueue(msg);
		}
		return false;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case RESPONSE_TIMEOUT_MESSAGE:
			Log.d(LOG_TAG, "Reset Connection : " + (SystemClock.uptimeMillis() - responseTimeout));
			startReconnect();
			break;
		case REMOVE_MESSAGES:
			responseHandler.removeMessages(RESPONSE_TIMEOUT_MESSAGE);
		}
		// Returning true marks every message as handled by this callback.
		return true;
	}
}

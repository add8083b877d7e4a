package com.lanrozo.discovery;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class Discovery implements Handler.Callback {
	
	/**
	 * Bound to the main looper, so the delayed STOP calls stop() on the main thread whichever
	 * thread started discovery.
	 */
	protected Handler messageHandler = new Handler(Looper.getMainLooper(), this);
	
	private static final int STOP = 0;
	
	@Override
	public boolean handleMessage(Message msg) {
		boolean success = true;
		
		// Check the message if it wants us to stop
		switch (msg.what) {
			case STOP:
				stop();
				break;
			// Other message codes are reported as unhandled.
			default:
				success = false;
				break;
		}
		
		return success;
	}

	/**
	 * Each call removes any earlier pending STOP before queuing its own, so only the latest
	 * timeout stops the run.
	 */
	public void startWithTimeout(long milliSeconds) {
		
		start();
		
		// Send a delayed message telling ourselves to stop
		messageHandler.removeMessages(STOP);
		messageHandler.sendMessageDelayed(messageHandler.obtainMessage(STOP), milliSeconds);
	}
	
	public abstract void start();
	public abstract void stop();
}

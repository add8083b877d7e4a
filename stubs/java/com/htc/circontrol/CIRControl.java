// Stand-in for com.htc.circontrol.CIRControl of the HTC IR SDK: the control of a phone's built-in
// IR blaster. It acts like a phone that has one: start() reports "started" (what=8) and stop()
// reports "stopped" (what=6) to the Handler given; what it is asked to transmit is kept in
// TRANSMITTED for runs and tests to read, since there is no IR hardware here.
package com.htc.circontrol;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.htc.htcircontrol.HtcIrData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CIRControl {
	private final static String LOG_TAG = CIRControl.class.getSimpleName();
	public static final int MSG_RET_STARTED = 8;
	public static final int MSG_RET_STOPPED = 6;

	public static final List<HtcIrData> TRANSMITTED = Collections.synchronizedList(new ArrayList<HtcIrData>());

	private final Handler handler;
	private volatile boolean started;

	public CIRControl(Context context, Handler handler) {
		this.handler = handler;
	}

	public void start() {
		started = true;
		handler.sendEmptyMessage(MSG_RET_STARTED);
	}

	public boolean isStarted() {
		return started;
	}

	public void stop() {
		started = false;
		handler.sendEmptyMessage(MSG_RET_STOPPED);
	}

	public void transmitIRCmd(HtcIrData data, boolean dropCurrentCmd) {
		if (!started) {
			Log.w(LOG_TAG, "transmitIRCmd while stopped");
			return;
		}
		TRANSMITTED.add(data);
		Log.d(LOG_TAG, "IR sent: " + data.getFrequency() + " Hz, " + data.getFrame().length + " bursts");
	}
}

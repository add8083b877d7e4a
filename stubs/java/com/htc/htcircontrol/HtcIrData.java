// Stand-in for com.htc.htcircontrol.HtcIrData of the HTC IR SDK (a phone's built-in IR blaster):
// one IR command as carrier frequency, repeat count and burst frame.
package com.htc.htcircontrol;

public class HtcIrData {
	private int frequency;
	private int repeatCount;
	private int[] frame = new int[0];

	public int getFrequency() {
		return frequency;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	public int getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}

	public int[] getFrame() {
		return frame;
	}

	public void setFrame(int[] frame) {
		this.frame = frame;
	}
}

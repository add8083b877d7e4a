// Stand-in for com.google.android.gms.ads.AdSize of the Google Mobile Ads SDK: banner sizes in dp;
// a width of -1 is the full width of the parent.
package com.google.android.gms.ads;

public class AdSize {
	public static final int FULL_WIDTH = -1;
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

	private final int width;
	private final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}

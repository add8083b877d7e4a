// Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK: a request for
// one banner; the local stand-in has nothing to configure.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

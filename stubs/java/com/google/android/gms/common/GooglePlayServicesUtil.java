// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil of Google Play services: the
// local ad stand-in (com.google.android.gms.ads) is always there, so the services are available.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return context != null ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
	}
}

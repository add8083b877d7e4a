package com.lanrozo.utils;

/**
 * Package names of the builds of this app; the code compares them with getPackageName() to pick
 * per-build behaviour. iRule is this app's own package.
 */
public class PackageNames {
	public static final String iRule = "com.lanrozo.activity";
	public static final String OnControls = "com.lanrozo.oncontrols";
	public static final String ProMotion = "com.lanrozo.promotion";
	public static final String Housekeeping_Security = "com.lanrozo.housekeeping_security";
	public static final String Kramer = "com.lanrozo.kramer";
}

package com.lanrozo.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrozo.GlobalApplication;
import com.lanrozo.activity.AddNewGateway;
import com.lanrozo.activity.ConnectionTypeList;
import com.lanrozo.activity.DeviceList;
import com.lanrozo.activity.DevicesPage;
import com.lanrozo.activity.DiscoverGateways;
import com.lanrozo.activity.GatewayListMain;
import com.lanrozo.activity.PanelListView;
import com.lanrozo.activity.SettingsPage;
import com.lanrozo.activity.StartApplicationLaunch;
import com.lanrozo.activity.Synchronize;
import com.lanrozo.data.panel.HasLabel;
import com.lanrozo.data.panel.PageElement;
import com.lanrozo.settings.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class Utility {
	private static final String LOG_TAG = "Utility";
	private static int StatusBarHeight = 0;
	private static int TitleBarHeight = 0;

	public static int dp2px(int dp) {
		float density = GlobalApplication.getAppResources().getDisplayMetrics().density;
		// The cast truncates. For example, 3dp at density 1.5 is 4.5, which becomes 4 px.
		return (int) (dp * density);
	}

	/**
	 * Return the real screen width in pixels; outside portrait the real height is returned instead
	 * @param act
	 * @return
	 */
	public static int getDeviceScreenWidth(Activity act) {
		Display d = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		int Measuredwidth = dm.widthPixels;
		int Measuredheight = dm.heightPixels;
		try {
			// Real size includes system decorations; looked up by reflection for older SDKs
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Point size = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(d, size);
				Measuredwidth = size.x;
				Measuredheight = size.y;
			} else {
				Measuredheight = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
				Measuredwidth = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (act.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			// The real size follows the current rotation, so outside portrait the other side is
			// the portrait width. The result is the same in either orientation. If reflection
			// fails, the sizes from getMetrics, which exclude decorations, are used.
			Measuredwidth = Measuredheight;
		}
		return Measuredwidth;
	}

	/**
	 * Return the real screen height in pixels; outside portrait the real width is returned instead
	 * @param act
	 * @return
	 */
	public static int getDeviceScreenHeight(Activity act) {
		Display d = act.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		d.getMetrics(dm);
		int Measuredwidth = dm.widthPixels;
		int Measuredheight = dm.heightPixels;
		try {
			// Real size includes system decorations; looked up by reflection for older SDKs
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				Point size = new Point();
				Display.class.getMethod("getRealSize", Point.class).invoke(d, size);
				Measuredwidth = size.x;
				Measuredheight = size.y;
			} else {
				Measuredheight = (Integer) Display.class.getMethod("getRawHeight").invoke(d);
				Measuredwidth = (Integer) Display.class.getMethod("getRawWidth").invoke(d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (act.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			// Mirrors getDeviceScreenWidth: outside portrait, the other side gives the portrait
			// height.
			Measuredheight = Measuredwidth;
		}
		return Measuredheight;
	}

	/**
	 * Keep the screen on while in the application
	 * @param activity
	 */
	public static void preventLock(Activity activity) {
		if (SettingsPage.PREVENT_LOCK) {
			// FLAG_TURN_SCREEN_ON also wakes the screen when the window is shown, not only keeps
			// it on.
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}
	}

	/**
	 * Convert a mixed ASCII and binary string to a Hex format string, with x2A turned into the wildcard .*
	 * useful to ASCII and \xXX values in the same string
	 * @param in - String to convert
	 * @return - Hex string with every byte prefaced by x and in HEX format: Example: a\x20 = x61x20
	 */
	public static String convertToHexStrRegExp(String in) {
		byte[] binval = Utility.convertMixedStringToByteArray(in);
		String hex = byteArrayToHexString(binval);
		// Every byte is written as 'x' plus two digits, so 'x' only appears at every third
		// character and "x2A" can only match a whole '*' byte, never digits from two neighbouring
		// bytes.
		hex = hex.replace("x2A", ".*");
		return hex;
	}

	/**
	 * Convert a mixed ASCII and binary string to a Hex format string
	 * useful to ASCII and \xXX values in the same string
	 * @param in - String to convert
	 * @return - Hex string with every byte prefaced by x and in HEX format: Example: a\x20 = x61x20
	 */
	public static String convertToHexStr(String in) {
		byte[] binval = Utility.convertMixedStringToByteArray(in);
		String hex = byteArrayToHexString(binval);
		return hex;
	}

	/**
	 * Convert a byte array to a hex formatted string
	 * @param binval - byte [] to convert to sting
	 * @return - Hex formatted String
	 */
	public static String byteArrayToHexString(byte[] binval) {
		StringBuilder stringBinVal = new StringBuilder( binval.length*3 );
		  try { 
		      // BigInteger(1, ...) reads the bytes as unsigned, and the width of two digits per
		      // byte keeps leading zero bytes. For example, {0x00, 0x0A} gives "000A" and then
		      // "x00x0A". Any exception is swallowed and whatever was appended so far is returned.
		      String hex = String.format("%0" + ((binval.length)<<1) + "X", new BigInteger(1, binval));
		      for(int i = 0; i < (binval.length<<1); i+=2) {
		            stringBinVal.append("x" + hex.substring(i, i + 2));
		        }
		  } catch (Exception e) {}
		return stringBinVal.toString();
	}
	
	/**
	 * Convert a hex string to a byte array 
	 * @param hexString
	 * @return - byte [] array of hex value base by string
	 */
	public static byte[] convertHexStringToByteArray(String hexString) {
		// This is the inverse of byteArrayToHexString. Only lowercase 'x' is stripped. For
		// example, "x61x20" gives {0x61, 0x20}. An odd count of digits throws
		// StringIndexOutOfBoundsException.
		hexString = hexString.replace("x", "");
		byte[] data = new byte[hexString.length() / 2];
		for (int i = 0; i < (hexString.length()); i += 2) {
			data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
		}
		return data;
	}

	 // Convert a mixed ASCII and binary string (\xXX signals a binary byte) to a byte array
	public static byte[] convertMixedStringToByteArray(String in) {	
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();		
		char char_bite;
		// A \x sequence only counts when it is complete. A trailing "\x4", or "\x" followed by
		// something else, stays in the output as ASCII.
		int state = 0; //State: 0=ASCII, 1=after backslash, 2=after \x, 3=one hex digit read, 4=two hex digits read
		String char_num = "";
		try {
			for(int i=0; i<in.length();i++){ // Check every Character
				char_bite = in.charAt(i);		
				byteOut.write(new String(new char[]{char_bite}).getBytes("UTF8")); // Write the current character to ASCII no matter what
				switch(char_bite){ // Manage Character
				case 'x':
				case 'X':
					if(state==1){
						state=2; //After a backslash, x/X starts the hex digits
					}else{
						state=0; // Otherwise x/X is plain ASCII
					}
					break;
				case '\\': // This prefaces a binary number (\xXX) unless prefaced by \ 
					if(state==0){
						state=1; // Manage State 0, ready for binary number
					}else{ // If received in any other state, treat the sequence as ASCII by going to state 0
						// A second backslash cancels the escape, so "\\x41" stays literal and both
						// backslashes are kept in the output.
						state=0;
					}
					char_num="";
					break;
				default:
					if(state>=2){
						state+=1; //Count this character as a hex digit of the \x sequence
					}
					else{
						state=0; //Not inside a \x sequence, so it is plain ASCII
					}
					char_num+=char_bite;
					break;
				}
				if(state ==4){ //If a hex number sequence is detected and ready to translate
					byte[] byteArray = byteOut.toByteArray();
					// The \xXX characters were already written as plain bytes, so the last four
					// are cut off and replaced by the parsed byte. For example, "a\x20" first
					// becomes 61 5C 78 32 30, then 61 20.
					byteOut.reset(); // Drop the four ASCII characters of the \xXX sequence by rewriting the stream without them
					byteOut.write(byteArray, 0, (byteArray.length-4));
					try{
						byte by = (byte) Integer.parseInt(char_num, 16);
						// If the two characters after \x are not hex, the four characters are
						// already removed and no byte is written in their place.
						byteOut.write(by);}catch (NumberFormatException nfe) {};
					state=0; //Return to ASCII state since calculated binary buddy
					char_num= ""; //And also reset the placer number;
				}
			}
		}catch (Exception e) {}
		return byteOut.toByteArray();
	}

	/**
	 * Return the first three octets of the default gateway IP, followed by a dot
	 * @return - String prefix of the default gateway IP address, or 192.168.1.1 on failure
	 */
	public static String getDefaultGatewayIp(){
		String retVal = "192.168.1.1";
		try {
			WifiManager wifi = (WifiManager) GlobalApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
			DhcpInfo d = wifi.getDhcpInfo();
			int Gateway = d.gateway;
			// DhcpInfo stores the first octet in the low byte. For example, 0x0100A8C0 gives
			// "192.168.0.". The fourth octet is left off on purpose. A missing Wi-Fi service or
			// any other exception keeps the fallback.
			retVal = (Gateway & 0xff) + "." + (Gateway >> 8 & 0xff) + "." + (Gateway >> 16 & 0xff) + ".";
		} catch (Exception e) {}
		return retVal;
	}

	/**
	 * Converts a hex string to byte array
	 * @param s - Hex formatted string
	 * @return - byte array representation of hex formatted string
	 */
	public static byte[] hexStringToByteArray(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < s.length(); i += 2) {
			// The input must be bare hex digits with no 'x' prefixes and an even length. Non-hex
			// characters throw NumberFormatException.
			b[i / 2] = Integer.decode("0x" + s.charAt(i) + s.charAt(i + 1)).byteValue();
		}
		return b;
	}

	//Convert stream to byte array
	public static byte[] getBytes(InputStream is) throws IOException {
		int len;
		int size = 1024;
		byte[] buf;

		if (is instanceof ByteArrayInputStream) {
			// For a ByteArrayInputStream, available() is exactly the count of remaining bytes, so
			// a single read gets everything. The stream is never closed here, so the caller still
			// owns it.
			size = is.available();
			buf = new byte[size];
			len = is.read(buf, 0, size);
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			buf = new byte[size];
			while ((len = is.read(buf, 0, size)) != -1){
				bos.write(buf, 0, len);
			}
			buf = bos.toByteArray();
		}
		return buf;
	}

	/**
	 * Return the overall height of the display in pixels
	 * @return - Integer value of the height of the display in pixels
	 */
	public static int getDisplayHeight(){
		return GlobalApplication.getAppResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Return the overall width of the display in pixels
	 * @return - Integer value of the width of the display in pixels
	 */
	public static int getDisplayWidth(){
		return GlobalApplication.getAppResources().getDisplayMetrics().widthPixels;
	}
	
	public static int getDisplayDensity(){
		DisplayMetrics dm = GlobalApplication.getAppResources().getDisplayMetrics();
		return dm.densityDpi;
	}

	/**
	 * Retrieve the rectangle object containing the actual display - used for determining the actual real estate
	 * of the display based on status and nav bar.
	 * @param layout
	 * @return
	 */
    @SuppressWarnings("deprecation")
	public static  Rect getDisplayRealEstate(View layout){
        Rect rectgle= new Rect();
        layout.getWindowVisibleDisplayFrame(rectgle);
		String deviceName = Build.MANUFACTURER;
		String model = Build.MODEL;
		
		// This call also sets the static heights that getStatusbarHeight and getTitleBarHeight
		// return. Both read 0 until this method has run.
		StatusBarHeight = StartApplicationLaunch.height - rectgle.bottom;
		TitleBarHeight = rectgle.top;
		//On Kindle Fire HD fall back to fixed heights when either one reads zero
		if (deviceName.equalsIgnoreCase(ResourceStrings.getDeviceKindleFireName()) && model.equalsIgnoreCase(ResourceStrings.getDeviceKindleFireModel())) {	
			if (StatusBarHeight == 0 || TitleBarHeight == 0){
				// The fallbacks are fixed pixel values, not dp.
				if (StatusBarHeight == 0) StatusBarHeight = 60;
				if (TitleBarHeight == 0) TitleBarHeight = 40;
        	}
		}
        return rectgle;
    };

    public static int getStatusbarHeight() {
    	return StatusBarHeight;
    }

	/**
	 * Returns the title bar height in pixels
	 * @return
	 */
    public static int getTitleBarHeight() {
    	return TitleBarHeight;
    };
    
    /**
     * Get the navigation bar height (on screen soft keys, not when using hardware keys)
     * @return
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static int getNavigationBarHeight() {
        int result = 0;
        // API 10 and below returns 0. API 11–13 always reads the system dimen. API 14+ reads it
        // only when there is no permanent menu key. A missing resource also returns 0.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        		if (!ViewConfiguration.get(GlobalApplication.getApplication().getApplicationContext()).hasPermanentMenuKey()) {
        			int resourceId = GlobalApplication.getAppResources().getIdentifier("navigation_bar_height", "dimen", "android");
        			if (resourceId > 0) {
        				result = GlobalApplication.getAppResources().getDimensionPixelSize(resourceId);
        			}
        		}
        		
        	}
        	else {
	            int resourceId = GlobalApplication.getAppResources().getIdentifier("navigation_bar_height", "dimen", "android");
	            if (resourceId > 0) {
	                result = GlobalApplication.getAppResources().getDimensionPixelSize(resourceId);
	            }
        	}
        }
        return result;
    }
    
    public static int getActionBarHeight() {
    	// Calculate ActionBar height
    	int actionBarHeight = 0;
    	TypedValue tv = new TypedValue();
    	if (GlobalApplication.getApplication().getApplicationContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
    		actionBarHeight = TypedValue.complexToDimensionPixelSize(
    				tv.data, GlobalApplication.getAppResources().getDisplayMetrics());
    	}
    	else {
    		// Fallback of 48dp. For example, at density 2.0 this is 96 px.
    		actionBarHeight = dp2px(48);
    	}
    	
    	return actionBarHeight;
    }
    
    /**
     * Height kept free at the top of a page for the action bar: only when the navigator is pinned,
     * since otherwise the bar covers the page just for a moment.
     */
    public static int getTopMargin() {
    	return SettingsPage.PIN_NAVIGATOR ? getActionBarHeight() : 0;
    }
    
    public static void startNewActivity(Context context, String activity) {
    	Intent intent = stringToActivity(context, activity);
    	context.startActivity(intent);
    }
    
    public static void startNewActivityNewTask(Context context, String activity) {
    	Intent intent = stringToActivity(context, activity);
    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	context.startActivity(intent);
    }
    
    private static Intent stringToActivity(Context context, String activity) {
    	Intent intent = null;
		// Matching is case-insensitive and the first match wins. Null or the settings text opens
		// SettingsPage. A name matching none of the entries leaves the intent null.
		if (activity != null && !activity.equalsIgnoreCase(ResourceStrings.getApplicationOptionMenuOptionSettingsText())) {
			if (activity.equalsIgnoreCase(ResourceStrings.getApplicationOptionMenuOptionPanelText())) {
				intent = new Intent(context, PanelListView.class);
			}
			else if (activity.equalsIgnoreCase(ResourceStrings.getApplicationOptionMenuOptionGatewayText())) {
				intent = new Intent(context, GatewayListMain.class);
			}
			else if (activity.equalsIgnoreCase("Add Gateway")) {
				intent = new Intent(context, AddNewGateway.class);
			}
			else if (activity.equalsIgnoreCase("Discover Gateway")) {
				intent = new Intent(context, DiscoverGateways.class);
			}
			else if (activity.equalsIgnoreCase("Add Device")) {
				intent = new Intent(context, DeviceList.class);
			}
			else if (activity.equalsIgnoreCase("Connection Type")) {
				intent = new Intent(context, ConnectionTypeList.class);
			}
			else if (activity.equalsIgnoreCase(ResourceStrings.getApplicationOptionMenuOptionSyncronizeText()) || activity.equalsIgnoreCase("Synchronize")) {				
				intent = new Intent(context, Synchronize.class);
			}
			else if (activity.equalsIgnoreCase(ResourceStrings.getApplicationOptionMenuOptionDeviceText())) {
				intent = new Intent(context, DevicesPage.class);
			} 
			else if (activity.equalsIgnoreCase("StartApplicationLaunch")) {
				intent = new Intent(context, StartApplicationLaunch.class);
			} 
		}
		else {
			intent = new Intent(context, SettingsPage.class);
		}
		return intent;
    }
 
    /**
     * Method to disable a view
     * @param view
     * @param element
     */
    @SuppressLint("NewApi")
	public static void disableView(View view, PageElement element) {
		//Make it not clickable
		view.setClickable(false);
		view.setFocusable(false);
		view.setEnabled(false);
		
		//Grey Out
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// View alpha needs Honeycomb. Older versions dim only the background, to 110 of 255.
			view.setAlpha(0.5f);
		}
		else {
			//Gray out the background
			if (view.getBackground() != null) view.getBackground().setAlpha(110);

			//Reapply the element's text color
			if (HasLabel.class.isInstance(element) && TextView.class.isInstance(view)) {
				int colorInt = ColorUtil.ColorByName(((HasLabel)element).getTextColor());
				((TextView)view).setTextColor(colorInt);
			}
		}
    }
    
	public static Map<String, String> requestParams(Context ctx) {
    	// Settings are loaded from "settings.xml". HashMap accepts nulls, so any of the values
    	// below is stored as-is, even if it is null.
    	Settings settings = (Settings) GlobalApplication.dataManager
			.getDataObjectModelById(null, Settings.class,
			"settings.xml");
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("version", ResourceStrings.getVersion());
		
		params.put("parole", GlobalApplication.getApplication().getPackageName());
		
		params.put("model", android.os.Build.MODEL);
		params.put("user", settings.getUsername());
		params.put("udid", Installation.id(ctx));
		params.put("iRuleSessionId", Synchronize.sessionToken);
		params.put("auth", Synchronize.auth);
		params.put("Accept-Charset","UTF-8");
		params.put("Content-Type","application/xml");
		
		return params;
	}
	
	/**
	 * Return the URL prefixed with the given scheme unless it already starts with http:// or https://
	 * 
	 * @param urlStr - local remote server URL
	 * @param urlScheme - (http or https)
	 * @return
	 */
	public static String getServerUrl(String urlStr, String urlScheme) {
		boolean hasUrlScheme = (urlStr.toUpperCase().startsWith("HTTP://") || urlStr.toUpperCase().startsWith("HTTPS://"));
		return (hasUrlScheme ? "" : urlScheme) + urlStr;
	}

	/**
	 * Returns the value of any double as a byte array
	 * @param value
	 * @return
	 */
	public static byte[] convertDoubleToByteArray(double value) {
	    byte[] bytes = new byte[8];
	    // ByteBuffer defaults to big-endian, so this is the IEEE 754 bit pattern with the most
	    // significant byte first.
	    ByteBuffer.wrap(bytes).putDouble(value);
	    return bytes;
	}

	/**
	 * Returns byte array from Mac address
	 *
	 * @param macAddress The MAC address. Should be twelve hex digits; any non-alphanumeric separators are ignored
	 * @return Six-byte array
	 * @throws IllegalArgumentException if the form of the MAC address was invalid
	 */
	public static final byte[] getMacBytes(String macAddress) throws IllegalArgumentException {
	    byte[] bytes = new byte[6];
	    int len = bytes.length;
	    String hexString = "";
	    //First strip out separaters
	    for (int i=0; i<macAddress.length(); i++)
	    {
	        char currentCharacter = macAddress.charAt(i);

	        // Any letter is kept, not only A–F, so "GG" survives stripping and fails later as an
	        // invalid hex digit. For example, "00:1A:2B:3C:4D:5E" gives {0x00, 0x1A, 0x2B, 0x3C,
	        // 0x4D, 0x5E}.
	        if (Character.isLetterOrDigit(currentCharacter))
	        {
	        	hexString+=currentCharacter;
	        }
	    }
	    if (hexString.length()!=12)
	        throw new IllegalArgumentException("Invalid MAC address");
	    try {
	    	for (int i=0; i<len;i++) {
	    		bytes[i] = (byte)Integer.parseInt(hexString.substring(i*2,i*2+2), 16);
	    	}
	    }
	    catch (NumberFormatException e) {
	        throw new IllegalArgumentException("Invalid hex digit in MAC address");
	    }
	    return bytes;
	}

	/**
	 * Sends a Wake on LAN (WOL) packet to the specified MAC Address
	 *
	 * @param macAddress: MAC address to send packet to
	 */
	public static void sendWOL(String macAddress)
	{
	    DatagramSocket socket = null;
	    try {
	        byte[] macBytes = getMacBytes(macAddress);
	        byte[] bytes = new byte[6 + 16 * macBytes.length];
	        // for WOL packet, 1st 6 bytes should be ff
	        for (int i = 0; i < 6; i++) {
	            bytes[i] = (byte) 0xff;
	        }
	        // The payload is 6 bytes of 0xFF followed by the MAC repeated 16 times, 102 bytes in
	        // total.
	        for (int i = 6; i < bytes.length; i += macBytes.length) {
	            System.arraycopy(macBytes, 0, bytes, i, macBytes.length);
	        }

	        // resolve ip and create packet
	        InetAddress address = InetAddress.getByName(GlobalApplication.getAppResources().getString(com.lanrozo.activity.R.string.wol_address));
	        if (address==null)
	        	return;

	        // Port 9 on the wol_address setting (the broadcast address on a LAN); setBroadcast(true)
	        // is set below.
	        DatagramPacket packet = new DatagramPacket(bytes, bytes.length, address, 9);

	        // send packet away
	        socket = new DatagramSocket();
	        if (socket!=null) {
	        	socket.setBroadcast(true);
	        	socket.send(packet);
	        }
	    } catch (Exception e) {
	        // An invalid MAC and any I/O error are only logged and never reach the caller. The
	        // send is blocking I/O on the calling thread.
	        Log.i(LOG_TAG, "Unknown problem while sending WOL packet", e);
	    } finally {
	        if (socket!=null)
	            socket.close();
	    }
	}

}

package com.lanrozo.discovery;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AMXBDiscovery extends UDPDiscovery implements UDPDiscovery.Listener {
	
	protected final static String LOG_TAG = "AMXB_DISCOVERY";
	
	/**
	 * Matches tags like "<-Make=GlobalCache>": the optional dash is dropped, group 1 is the key
	 * and group 2 the value, and a key seen twice keeps its last value.
	 */
	private static final Pattern regexPattern = Pattern.compile("<-?(.*?)=(.*?)>");
	
	private static final String SDK = "SDKClass";
	private static final String MAKE = "Make";
	private static final String MODEL = "Model";
	private static final String UUID = "UUID";
	private DiscoveredDevice.Listener discoveredDeviceListener;

	public AMXBDiscovery(DiscoveredDevice.Listener listener,
			WifiManager.MulticastLock lock) {
		super("239.255.250.250", 9131, lock);
		discoveredDeviceListener = listener;
		setUDPPacketListener(this);
	}


	@Override
	public void onFoundPacket(byte[] packet, String ip) throws Exception {
		// The receive buffer is 2048 bytes, so trim() strips the trailing zero bytes after the
		// payload.
		String pack = new String(packet, "UTF-8").trim();
		
		Log.v(LOG_TAG, "Found AMXB Packet : \n" + pack);
		
		Map<String, String> map = new HashMap<String, String>();
		
		
		Matcher matcher = regexPattern.matcher(pack);
		
		while (matcher.find()) {
			map.put(matcher.group(1), matcher.group(2));
		}
		
		DiscoveredDevice dDevice = createAMXBDevice(map, ip);
		
		if (dDevice != null) {
			discoveredDeviceListener.foundDevice(dDevice);
		}
	}
	
	private DiscoveredDevice createAMXBDevice(Map<String, String> pack, String ip) {
		DiscoveredDevice device = null;
		
		try {
			// For SDKClass=Utility, Make=GlobalCache and Model=iTachIP2IR the name becomes
			// "Utility|GlobalCache|iTachIP2IR", the form the DiscoveredDevice constants use; a
			// missing tag leaves its slot empty.
			String name = null;
			
			// Map all the things that we want to get
			String sdk = pack.get(SDK);
			String make = pack.get(MAKE);
			String model = pack.get(MODEL);
			String uuid = pack.get(UUID);
			
			// Format the device name
            name = String.format("%s|%s|%s", (sdk != null) ? sdk : "", (make != null) ? make : "", (model != null) ? model : "");
           
			// Create a new DiscoveredDevice instance
            device = new DiscoveredDevice(name, String.format("%s %s", make, model), uuid, ip);
            
            // Set the devices port if it has one
            for (Map.Entry<String, String> p : pack.entrySet()) {
            	
            	// PORT and Config-URL match in any letter case, unlike the four tags read above.
            	if (p.getKey().equalsIgnoreCase("PORT")) {				 
            		try {
            			// A non-numeric port is ignored, so the port stays null.
            			device.setPort(Integer.valueOf(p.getValue()));
            		} catch (NumberFormatException e) { }			
            	} else if (p.getKey().equalsIgnoreCase("Config-URL")) {
            		// set config URL
            		device.setConfigUrl(p.getValue());
            	}
            }
            
		} catch (Exception e) {
			Log.w(LOG_TAG, "Something went wrong creating AMXB device",e );
		}
		
		return device;
	}
}

/*
 * Runs a BonjourRunnable on the shared executor and turns each Bonjour service it resolves into a
 * DiscoveredDevice for the listener. stop() asks the runnable to stop and waits up to its 5000 ms
 * timeout, cancelling the task if that wait fails.
 */
package com.lanrozo.discovery;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.lanrozo.GlobalApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.jmdns.ServiceInfo;

public class BonjourDiscovery extends Discovery {
	
protected final static String LOG_TAG = "BONJOUR_DISCOVERY";
	
	// Keys to use to get device unique ids
 	List<String> uniqueKeyIDs = new ArrayList<String>(Arrays.asList("UDN", "machineIdentifier", "deviceid"));
 	
 	// Keep track of run thread
	private Future<?> future;
	
	// Runnable used to scan
	BonjourRunnable runnable;
	
	// List to keep track of already discovered devices
	ArrayList<ServiceInfo> discoveredDevices;
	
	private DiscoveredDevice.Listener discoveredDeviceListener;
	
	public BonjourDiscovery(DiscoveredDevice.Listener listener, WifiManager.MulticastLock lock) {
		discoveredDeviceListener = listener;
		runnable = new BonjourRunnable(this, lock);
		discoveredDevices = new ArrayList<ServiceInfo>();
	}
	
	@Override
	public void start() {
		
		Log.d(LOG_TAG, "Starting Bonjour listener");
		
		// Start the runnable
		future = GlobalApplication.executorService.submit(runnable);
	}

	@Override
	public void stop() {
		
		Log.d(LOG_TAG, "Stop Bonjour listener");
		
		// Stop it
		runnable.stop();
		
		try {
			if (future != null && !future.isDone()) {
				future.get(BonjourRunnable.SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);
			}
		} catch (Exception e) {
			// Failed it kick it to the curb
			Log.i(LOG_TAG, "Unable to shutdown BonjourRunnable, going to forcefully shut it down", e);
			future.cancel(true);
		} finally {
			future = null;
		}
	}
	
	/**
	 * Called by BonjourRunnable for each newly resolved service; a ServiceInfo already in
	 * discoveredDevices is skipped, and that list lasts as long as this object.
	 */
	public void onFoundDevice(ServiceInfo info) {
		// Create a discovered device
		if (!discoveredDevices.contains(info)) {
			discoveredDevices.add(info);
			
			String uuid = null;
			
			// The first listed property named UDN, machineIdentifier or deviceid becomes the UUID;
			// with none, the UUID stays null and DiscoveredDevice equality falls back to address
			// and name.
			Enumeration<String> e = info.getPropertyNames();
			
			while (e.hasMoreElements()) {
				String key = e.nextElement();

				if (uniqueKeyIDs.contains(key)) {
					uuid = info.getPropertyString(key);
					break;
				}
			}
			
			// replaceAll reads "local." as a regex, so type "_http._tcp.local." becomes
			// "_http._tcp." and a service named Den gives "_http._tcp.|Den".
			DiscoveredDevice dDevice = new DiscoveredDevice (
				String.format("%s|%s", info.getType().replaceAll("local.", ""),
						info.getName()),
				info.getName(),
				uuid,
				info.getHostAddress()
			);
			
			dDevice.setPort(info.getPort());
			
			discoveredDeviceListener.foundDevice(dDevice);
		}		
	}

}

/*
 * Browses every Bonjour service type through jmdns and reports each newly resolved service to its
 * BonjourDiscovery. run() only takes the multicast lock, creates the JmDNS instance and registers
 * for type announcements, then returns; the rest happens in jmdns callbacks. A new type gets an
 * empty list and a service listener, an added service triggers a details request, and a resolved
 * service is recorded and passed on. serviceMap is static, so it is shared by every instance and
 * kept across runs, and a service already recorded is not reported again after a restart.
 */
package com.lanrozo.discovery;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;
import javax.jmdns.ServiceTypeListener;

public class BonjourRunnable implements Runnable, ServiceListener, ServiceTypeListener{

	private static final String LOG_TAG = "BONJOUR_RUNNABLE";
	/**
	 * BonjourDiscovery.stop() also uses this as the longest it waits for the task.
	 */
	public final static int SOCKET_TIMEOUT = 5000;
	// Service Map to keep track of discovered services
 	public final static TreeMap<String, ArrayList<ServiceInfo>> serviceMap = 
 			new TreeMap<String, ArrayList<ServiceInfo>> ();	

	private WifiManager.MulticastLock lock;
	private JmDNS bonjourService;
	
	private final BonjourDiscovery bonjourDiscovery;
	
	public BonjourRunnable (BonjourDiscovery bonjourDiscovery, WifiManager.MulticastLock lock) {
		this.bonjourDiscovery = bonjourDiscovery;
		this.lock = lock;
		// With reference counting each acquire() needs its own release(); stop() releases once,
		// and only while the lock is held.
		this.lock.setReferenceCounted(true);
	}
	
	public WifiManager.MulticastLock getLock() {
		return lock;
	}
	
	public void setLock(WifiManager.MulticastLock lock) {
		this.lock = lock;
	}
	
	@Override
	public void run() {
		Log.d(LOG_TAG, "Running Bonjour Runnable");

		if(lock != null) {
			lock.acquire();
		}
		
		try {
			bonjourService = JmDNS.create();
			bonjourService.addServiceTypeListener(this);
		} catch (SocketException e) {
    		Log.e(LOG_TAG, "Problem with bonjour socket connection", e);
		} catch (IOException e) {
	    	Log.e(LOG_TAG, "I/O problem while creating bonjour service", e);
    	} catch (Exception e) {
    		Log.e(LOG_TAG, "An error occurred while creating bonjour service", e);
    	}
	}
	
	public synchronized void stop() {
		if (bonjourService != null) {
			// jmdns is unregistered and closed on its own thread, so the caller of stop() does not
			// wait for it.
			new Thread(new Runnable() {
				public void run() {
			    	try {
						ArrayList<String> types;
						// The types are copied under the map's lock so listeners can be removed
						// without holding it while jmdns callbacks may still add types.
						synchronized (serviceMap) {
							types = new ArrayList<String>(serviceMap.keySet());
						}
						for (String type : types) {
							bonjourService.removeServiceListener(type, BonjourRunnable.this);
						}
					
						bonjourService.removeServiceTypeListener(BonjourRunnable.this);
						bonjourService.close();
			    	} catch (IOException e) {
			    		Log.i(LOG_TAG, "I/O problem while stopping bonjour service", e);
			    	} 
				}
			}).start();
		}
		
		if(lock != null && lock.isHeld()) {
			lock.release();
		}
	}

	@Override
	public void serviceAdded(ServiceEvent event) {
		// jmdns reports a service resolved only once it has been asked for its details.
		bonjourService.requestServiceInfo(event.getType(), event.getName());
	}

	@Override
	public void serviceRemoved(ServiceEvent event) { }

	@Override
	public void serviceResolved(ServiceEvent event) {
		ServiceInfo info = event.getInfo();
		boolean isNew = false;
		synchronized (serviceMap) {
			ArrayList<ServiceInfo> services = serviceMap.get(event.getType());
			// A resolution for a type not in the map, or a ServiceInfo already in its list, is
			// dropped, so each service is passed on once.
			if (services != null && !services.contains(info)) {
				services.add(info);
				isNew = true;
			}
		}
		
		if (isNew) {
			Log.i(LOG_TAG, String.format("\nName: %s\nType: %s\nAddress: %s\nPort: %s\n\n", info.getName(), info.getType(), info.getHostAddress(), info.getPort()));
			
			bonjourDiscovery.onFoundDevice(info);
		} 
		
	}

	@Override
	public void serviceTypeAdded(ServiceEvent event) {
		// A type announced again keeps its existing list.
		synchronized (serviceMap) {
			if (!serviceMap.containsKey(event.getType())) {
				serviceMap.put(event.getType(), new ArrayList<ServiceInfo>());
			}
		}
		bonjourService.addServiceListener(event.getType(), this);
	}

	@Override
	public void subTypeForServiceTypeAdded(ServiceEvent event) { }

}

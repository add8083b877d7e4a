package com.lanrozo.discovery;

import android.net.wifi.WifiManager;
import android.util.Log;

import com.lanrozo.GlobalApplication;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Base for discovery over a multicast UDP socket. Subclasses implement Listener to receive each
 * packet.
 */
public abstract class UDPDiscovery extends Discovery {
	
	protected static final String LOG_TAG = "UDP_DISCOVERY";
	
	// The runnable that will be executed so we can multithread
	private UDPRunnable runnable;
	
	// The future that will run this runnable
	private Future<?> future; 
	
	/**
	 * Creates a new UDP Discovery instance.
	 * 
	 * @param ip The IP Address of the UDP host.
	 * @param port The port of the UDP host.
	 * @param message An optional message that can be sent on the socket once it is opened. Can be null;
	 */
	protected UDPDiscovery(String ip, int port, String message, WifiManager.MulticastLock lock) {
		this.runnable = new UDPRunnable(ip, port, message, lock);
	
		// Check to see if this discover implements the listener interface (which it should)
		if (Listener.class.isInstance(this)) {
			// A subclass that implements Listener is wired here automatically; any other subclass
			// must call setUDPPacketListener.
			setUDPPacketListener((Listener) this);
		}
	}
	
	/**
	 * Creates a new UDP Discovery instance.
	 * 
	 * @param ip The IP Address of the UDP host.
	 * @param port The port of the UDP host.
	 * @param message An optional message that can be sent on the socket once it is opened. Can be null;
	 */
	protected UDPDiscovery(String ip, int port, String message) {
		this(ip, port, message, null);
	}
	
	/**
	 * Creates a new UDP Discovery instance.
	 * 
	 * @param ip The IP Address of the UDP host.
	 * @param port The port of the UDP host.
	 */
	protected UDPDiscovery(String ip, int port) {
		this(ip, port, (String) null);
	}
	
	/**
	 * Creates a new UDP Discovery instance.
	 * 
	 * @param ip The IP Address of the UDP host.
	 * @param port The port of the UDP host.
	 */
	public UDPDiscovery(String ip, int port, WifiManager.MulticastLock lock) {
		// Only this constructor passes a multicast lock; the others run without one.
		this(ip, port, null, lock);
	}
	
	/**
	 * Sets the UDPPacketListener on the Runnable thread.
	 * 
	 * @param l The UDPPacketListener that will be listening for packets on the sockets.
	 */
	protected void setUDPPacketListener(Listener l) {
		// Exceptions thrown by the listener are logged by UDPRunnable and do not end the receive
		// loop.
		this.runnable.setListener(l);
	}
	
	@Override
	public void start() {
		
		// Make sure it is stopped before we start
		stop();
		runnable.reset();
		
		// The stop() above waits out any earlier run, because the single runnable holds one socket
		// and one stop flag.
		Log.d(LOG_TAG, "Start UDP listener");
		
		// Tell the app to run our runnable
		future = GlobalApplication.executorService.submit(runnable);
	}

	@Override
	public void stop() {
		
		Log.d(LOG_TAG, "Stop UDP listener");
		
		// Set the stop flag
		runnable.stop();
		
		try {
    		if (future != null && !future.isDone()) {
    			// Waits at most one socket timeout (5000 ms). runnable.stop() has closed the socket, so
    			// a blocked receive returns at once and the run ends soon after.
    			future.get(UDPRunnable.SOCKET_TIMEOUT, TimeUnit.MILLISECONDS);
    		}
    	} catch (Exception e) {
    		// Failed it kick it to the curb
    		Log.i(LOG_TAG, "Unable to shutdown UDPRunnable, going to forcefully shut it down", e);
    		future.cancel(true);
    	} finally {
    		// Nulled so later stop or start calls skip the wait.
    		future = null;
    	}
	}
	
	/**
	 * Interface for listening to the packets that are picked up.
	 */
	interface  Listener {
		
		/**
		 * This method is called when a packet is received on this UDP socket.
		 * 
		 * @param packet The payload (packet contents) of the received packet.
		 * @param ip the IP address of the host.
		 */
		public void onFoundPacket(byte[] packet, String ip) throws Exception;
	}
}

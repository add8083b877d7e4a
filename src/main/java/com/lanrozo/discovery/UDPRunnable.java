package com.lanrozo.discovery;

import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;

/**
 * Joins the multicast group, optionally sends one message, then passes each datagram to the
 * listener until stop().
 */
public class UDPRunnable implements Runnable {
	
	private static final String LOG_TAG = "UDP_RUNNABLE";
	public final static int SOCKET_TIMEOUT = 5000;
	
	/**
	 * False until stop() sets it; reset() clears it before each run.
	 */
	private Boolean stop = false;
	
	private String ip;
	private int port;
	private String message;

	private MulticastSocket socket;
	private UDPDiscovery.Listener listener;
	
	private WifiManager.MulticastLock lock;
	
	/**
	 * Creates a new UDPRunnable instance.
	 * 
	 * @param ip The IP Address of the UDP host.
	 * @param port The port of the UDP host.
	 * @param message An optional message that can be sent on the socket once it is opened. Can be null;
	 */
	public UDPRunnable(String ip, int port, String message, WifiManager.MulticastLock lock) {
		this.ip = ip;
		this.port = port;
		this.message = message;
		this.lock = lock;
		// The lock is optional
		if (this.lock != null) {
			this.lock.setReferenceCounted(true);
		}
	}
	
	/**
	 * Creates a new UDPRunnable instance.
	 * 
	 * @param ip The IP Address of the UDP host.
	 * @param port The port of the UDP host.
	 * @param message An optional message that can be sent on the socket once it is opened. Can be null;
	 */
	public UDPRunnable(String ip, int port, String message) {
		this(ip, port, message, null);
	}
	
	public WifiManager.MulticastLock getLock() {
		return lock;
	}
	
	public void setLock(WifiManager.MulticastLock lock) {
		this.lock = lock;
	}
	
	/**
	 * Sets the UDPPacketListener.
	 * 
	 * @param listener The UDPPacketListener that will be listening for packets on the socket.
	 */
	public void setListener(UDPDiscovery.Listener listener) {
		this.listener = listener;
	}
	
	public synchronized void stop() {
		Log.v(LOG_TAG, "Stopping");
		// Closing the socket makes a blocked receive return at once with an IOException, so the
		// loop sees the flag without waiting out the timeout.
		stop = true;
		
		// Try to close the socket that maybe loitering in our scan
    	if (socket != null) {
    		socket.close();
    	}
	}
	
	/**
	 * Clears a stop request; UDPDiscovery.start() calls it after stop(), before the next run.
	 */
	public synchronized void reset() {
		stop = false;
	}
	
	/**
	 * Synchronized with stop() so the loop sees a flag set from another thread.
	 */
	private synchronized boolean shouldStop() {
		return stop;
	}
	
	@Override
	public void run() {
		
		Log.d(LOG_TAG, "Running UDP Runnable");
		
		DatagramPacket packet;
		byte[] data;
		
		// Get the lock if possible
		if(lock != null) {
			// Acquired once per run and released once after the loop ends.
			lock.acquire();
		}
		
		try {
		
		// Create the socket and join the multicast group
		try {
			socket = new MulticastSocket(port);
			socket.joinGroup(InetAddress.getByName(ip));
			// receive wakes every 5000 ms so the stop flag is rechecked even when there is no
			// traffic.
			socket.setSoTimeout(SOCKET_TIMEOUT);

			Log.v(LOG_TAG, "Bound to socket and joined group");
		} catch (IOException e) {
			Log.w(LOG_TAG, "Unable to bind to MulticastSocket", e);
			return;
		}
		
		// Send an initial message
		if (message != null && !message.trim().equals("")) {
			try {
				byte[] buffer = message.getBytes("UTF-8");
				socket.send(new DatagramPacket(buffer, buffer.length, InetAddress.getByName(ip), port));
			} catch (IOException e) {
				Log.w(LOG_TAG, "Unable to send initial message on MulticastSocket", e);
			}
		}
		
		while (!shouldStop()) {
		
			Log.v(LOG_TAG, "creating packet and waiting for a response on the socket");
			
			// A fresh buffer per packet keeps the array handed to the listener from being
			// overwritten by the next receive. Datagrams longer than 2048 bytes are truncated.
			data = new byte[2048];
			packet = new DatagramPacket(data, data.length);
		
			try {
				socket.receive(packet);
				
				Log.v(LOG_TAG, "Received UDP Packet");
			} catch (SocketTimeoutException e) {
				// A timeout only loops back to recheck the stop flag.
				continue;
			}
			catch (IOException e) {
				// "Socket closed" is the expected result of stop() closing the socket, so it is
				// not logged.
				if (!e.getMessage().equals("Socket closed"))
					Log.v(LOG_TAG, "Unable to receive on MulticastSocket", e);
				continue;
			}
			
			// Fire the packet if there is a listener
			if (listener != null) {
				try {
					Log.v(LOG_TAG, "FOUND PACKET");
					
					// The listener gets the whole 2048-byte array rather than the received length.
					// AMXBDiscovery's trim() drops the trailing zero bytes.
					data = packet.getData();
					InetAddress address = packet.getAddress();
			
					listener.onFoundPacket(data, address.getHostAddress());
				} catch (Exception e) {
					Log.w(LOG_TAG, "Unable to parse packet", e);
				}
			}
		}
		
		} finally {
		// Release the lock if possible
		if (lock != null) {
			lock.release();
		}
		synchronized (this) {
			if (socket != null) {
				socket.close();
			}
		}
		}
	}
}

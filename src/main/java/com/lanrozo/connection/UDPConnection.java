/*
 * Sends datagrams to one host, or broadcasts them, when no remote server is in use. connect
 * creates the socket and runs a UDPListener on it through the shared executor; sendData addresses
 * each packet to the stored host and port; disconnect stops the listener and closes the socket.
 * connect and disconnect do not call the base versions, so this class never sets the remote server
 * and trySendData always reports UNAVAILABLE.
 */
package com.lanrozo.connection;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.ConnectionStatusEvent;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.feedbacks.UDPListener;
import com.lanrozo.gateways.Gateway;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class UDPConnection extends IPConnection {
    private static final String LOG_TAG = UDPConnection.class.getSimpleName();
    private boolean isBroadcast = true;
    private DatagramSocket socket;
    private Future<Integer> future;

    protected UDPConnection(String address, int port, Gateway gate, boolean isBroadcast) {
        super(address, port, gate);
        this.isBroadcast = isBroadcast;
        connectionListener = new UDPListener(this);
    }

    @Override
    public ConnectionStatus connect() {
        if (socket == null) {
            try {
                // A broadcast socket binds the local port equal to the target port; a unicast one
                // takes any free local port.
                if (isBroadcast) {
                    socket = new DatagramSocket(port);
                    socket.setBroadcast(true);
                } else {
                    socket = new DatagramSocket();
                }
                UDPListener listener = (UDPListener) connectionListener;
                listener.setSocket(socket);
                // The listener is given the host and port as well, because the socket is never
                // connected to a peer.
                listener.setHostAddress(hostAddress);
                listener.setPort(port);
                connectionListener.resume();
                future = GlobalApplication.executorService.submit(listener);
                BusProvider.get().cancelAndFireEvent(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.CONNECTED, false, false, getUUID()));
                return ConnectionStatus.CONNECTED;
            } catch (IOException ex) {
                if (hostAddress.equals("255.255.255.255")) {
                    try {
                        socket = new DatagramSocket();
                        socket.setBroadcast(true);
                        connectionListener.stop();
                        BusProvider.get().cancelAndFireEvent(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.CONNECTED, false, false, getUUID()));
                        return ConnectionStatus.CONNECTED;
                    } catch (Exception ex2) {
                    }
                }
            }
        }
        // Reached when a socket already exists, or when setup failed and the fallback did not
        // apply or failed.
        BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, getUUID()));
        return ConnectionStatus.NOT_CONNECTED;
    }

    @Override
    public void sendData(Object dataObject) throws IOException {
        SendStatus parentSendData = super.trySendData(dataObject);
        if (parentSendData == SendStatus.UNAVAILABLE) {
            // Only NOT_CONNECTED starts a reconnect and throws IllegalStateException.
            if (getConnectionStatus() == ConnectionStatus.NOT_CONNECTED) {
                gateway.startReconnect();
                throw new IllegalStateException("Cannot send while not connected");
            }

            // A broadcast send holds the application's multicast lock, which finally releases even
            // if send throws.
            if (isBroadcast) {
                GlobalApplication.getApplication().getMultiCastLock().acquire();
            }

            try {
                byte[] data = (byte[]) dataObject;
                DatagramPacket packet = new DatagramPacket(data, data.length, new InetSocketAddress(hostAddress, port));
                socket.send(packet);
            } finally {
                if (isBroadcast) {
                    GlobalApplication.getApplication().getMultiCastLock().release();
                }
            }
            // SUCCESS fires only when send returned without an exception.
            BusProvider.get().fire(new SendStatusEvent(getHost(), getPort(), SendStatus.SUCCESS));
        }
    }

    @Override
    public boolean disconnect() {
        // The status is set directly with no event, so no reconnect or icon update follows; the
        // method always returns true.
        connectionStatus = ConnectionStatus.NOT_CONNECTED;
        if (socket != null) {
            if (connectionListener != null) {
                connectionListener.stop();
            }

            try {
                socket.close();
                Log.d(LOG_TAG, "DISCONNECT FROM SOCKET - " + hostAddress + " : " + port);
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Closing failed", ex);
            }

            try {
                if (future != null) {
                    // Waits at most 50 ms for the listener task; a timeout is only logged.
                    future.get(50, TimeUnit.MILLISECONDS);
                }
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Cannot close down the listener", ex);
            }

            socket = null;
        }
        return true;
    }
}

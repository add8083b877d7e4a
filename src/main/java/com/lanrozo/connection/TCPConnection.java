/*
 * Connects to a host over a TCP socket when no remote server is in use. connect opens the socket
 * with a 2000 ms timeout, hands it to the TCPListener and runs that listener on the shared
 * executor. sendData writes raw bytes to the socket. disconnect stops the listener, closes the
 * socket and waits briefly for the listener task.
 */
package com.lanrozo.connection;

import android.util.Log;

import com.lanrozo.GlobalApplication;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.ConnectionStatusEvent;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.feedbacks.TCPListener;
import com.lanrozo.gateways.Gateway;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class TCPConnection extends IPConnection {
    private static final String LOG_TAG = TCPConnection.class.getSimpleName();
    private Socket socket = null;
    private Future<Integer> future = null;

    protected TCPConnection(String address, int port, Gateway gate) {
        super(address, port, gate);
        connectionListener = new TCPListener(this);
    }

    @Override
    public ConnectionStatus connect() {
        // Any status but UNAVAILABLE means the remote server handled it or a connect is already
        // under way.
        connectionStatus = super.connect();
        if (connectionStatus != ConnectionStatus.UNAVAILABLE) {
            return this.connectionStatus;
        }

        connectionStatus = ConnectionStatus.CONNECTING;
        // An old socket is torn down first; the base disconnect returns false here because no
        // remote server is in use, so the local teardown runs and sets socket to null.
        if (socket != null) {
            disconnect();
        }

        try {
            if (socket == null) {
                socket = new Socket();
                socket.connect(new InetSocketAddress(hostAddress, port), 2000);
                // Small writes go out at once, and no keep-alive probes are sent.
                socket.setTcpNoDelay(true);
                socket.setKeepAlive(false);
                TCPListener listener = (TCPListener) connectionListener;
                listener.setSocket(socket);
                // The listener is resumed before it is submitted, and future is kept so disconnect
                // can wait on it.
                connectionListener.resume();
                future = GlobalApplication.executorService.submit(listener);
                BusProvider.get().cancelAndFireEvent(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.CONNECTED, false, false, getUUID()));
                return ConnectionStatus.CONNECTED;
            }
        } catch(Exception connectException) {
            Log.d(LOG_TAG, "Unable to connect to Socket - " + hostAddress + " : " + port);
        }

        // Reached only when opening the socket or starting the listener throws.
        BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, getUUID()));
        return ConnectionStatus.NOT_CONNECTED;
    }

    @Override
    public boolean disconnect() {
        // In remote mode the base handles everything and any socket is left as it is.
        if (super.disconnect()) {
            return true;
        }

        BusProvider.get().cancelAndFireEvent(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, getUUID()));

        if (socket != null) {
            if (connectionListener != null) {
                connectionListener.stop();
            }
            try {
                socket.close();
                Log.d(LOG_TAG, "DISCONNECT FROM SOCKET - " + hostAddress + " : " + port);
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Closing failed");
            }

            try {
                if (future != null) {
                    // Waits at most 50 ms; a listener still running is only logged.
                    future.get(50, TimeUnit.MILLISECONDS);
                }
            } catch (Exception ex) {
                Log.d(LOG_TAG, "Cannot close down the listener");
            }

            socket = null;
            return true;
        }

        return true;
    }

    @Override
    public void sendData(Object dataObject) throws IOException {
        SendStatus parentSendData = super.trySendData(dataObject);
        if (parentSendData == SendStatus.UNAVAILABLE) {
            // Only NOT_CONNECTED starts a reconnect and throws IllegalStateException to the
            // caller.
            if (getConnectionStatus() == ConnectionStatus.NOT_CONNECTED) {
                gateway.startReconnect();
                throw new IllegalStateException("Cannot send while not connected");
            }

            byte[] data = (byte[]) dataObject;
            socket.getOutputStream().write(data);
            socket.getOutputStream().flush();
            BusProvider.get().fire(new SendStatusEvent(hostAddress, port, SendStatus.SUCCESS));
        }
    }

}

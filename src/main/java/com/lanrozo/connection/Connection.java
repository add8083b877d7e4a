/*
 * Base for the app's connections: it keeps host, port, credentials and a status, and either routes
 * connect, send and disconnect through a MinionServer or returns UNAVAILABLE so a subclass does
 * the work locally. Subclasses call connect and trySendData first and act themselves only when
 * they get UNAVAILABLE back. Status changes arrive as ConnectionStatusEvent on the bus; the
 * handler updates connectionStatus, may start a gateway reconnect and refreshes the gateway icon.
 * Incoming bytes arrive as ReceivedDataEvent and go to the gateway.
 */
package com.lanrozo.connection;

import android.util.Log;

import com.lanrozo.event.BusProvider;
import com.lanrozo.event.ConnectionStatusEvent;
import com.lanrozo.event.GatewayIconUpdateEvent;
import com.lanrozo.event.ReceivedDataEvent;
import com.lanrozo.event.SendStatusEvent;
import com.lanrozo.feedbacks.ConnectionListener;
import com.lanrozo.gateways.Gateway;
import com.lanrozo.gateways.gc.GCGateway;
import com.lanrozo.remote.MinionServer;
import com.lanrozo.remote.RemoteServerStoppedException;
import com.lanrozo.utils.ConnectionUUIDGenerator;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.UUID;

public abstract class Connection implements ConnectionStatusEvent.Handler, ReceivedDataEvent.Handler {
    protected static final String LOG_TAG = Connection.class.getSimpleName();
    protected String hostAddress;
    protected int port = 0;
    protected String password = null;
    protected String username;
    protected ConnectionStatus connectionStatus = ConnectionStatus.NOT_CONNECTED;
    /**
     * Non-null only while connect has chosen remote routing; trySendData and disconnect test it to
     * pick remote or local handling, and a NOT_CONNECTED event from the server clears it.
     */
    private MinionServer minionServer = null;
    private UUID uuid;
    protected Gateway gateway;
    protected ConnectionListener connectionListener;

    protected Connection (String address, int port, Gateway gate) {
        this.hostAddress = address;
        this.port = port;
        this.gateway = gate;
        // Each instance gets its own UUID, which is passed in every ConnectionStatusEvent it
        // fires.
        uuid = ConnectionUUIDGenerator.createConnectionUUID();
        BusProvider.get().register(this, ConnectionStatusEvent.TYPE);
        BusProvider.get().register(this, ReceivedDataEvent.TYPE);
    }

    public ConnectionStatus connect() {
        // A repeat call while connecting or connected returns the current status and does nothing;
        // since subclasses return early on anything but UNAVAILABLE, this also stops them
        // reconnecting.
        if (getConnectionStatus() == ConnectionStatus.CONNECTING || getConnectionStatus() == ConnectionStatus.CONNECTED) {
            return getConnectionStatus();
        }

        if (MinionServer.shouldUseMinion()) {
            minionServer = MinionServer.get();
            // An HTTPConnection sends no remote connect request: it is marked CONNECTED at once,
            // and its sends still go through the remote server via trySendData.
            if (!(this instanceof HTTPConnection)) {
                connectionStatus = ConnectionStatus.CONNECTING;
                try {
                    minionServer.connect(this, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            Log.d(LOG_TAG, "Failed to send connect request", error);
                            BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, uuid));
                        }
                    });
                    // While remote, a GCGateway's response timeout is 6.0, against 3.5 when
                    // connecting locally below.
                    if (gateway instanceof GCGateway) {
                        ((GCGateway) gateway).setResponseTimeout(6.0);
                    }
                    BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, uuid), 5.0);
                } catch (RemoteServerStoppedException r) {
                    connectionStatus = ConnectionStatus.NOT_CONNECTED;
                    return ConnectionStatus.NOT_CONNECTED;
                }
                catch (Exception ex) {
                    BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, uuid));

                }
            } else {
                connectionStatus = ConnectionStatus.CONNECTED;
            }
        }
        else {
            if (gateway instanceof GCGateway) {
                ((GCGateway) gateway).setResponseTimeout(3.5);
            }
            minionServer = null;
            // UNAVAILABLE tells the subclass to open its own local connection.
            connectionStatus = ConnectionStatus.UNAVAILABLE;
        }

        return getConnectionStatus();
    }

    public abstract void sendData(Object dataObject) throws Exception;

    public ConnectionStatus getConnectionStatus() {
        return this.connectionStatus;
    }

    public boolean disconnect() {
        // Returns true when the remote server was in use, after sending a disconnect request;
        // false means nothing was done, so TCPConnection goes on to close its own socket.
        if (minionServer != null ) {
            try {
                minionServer.disconnect(this, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFailure(Throwable error, String content) {
                        Log.d(LOG_TAG, "Failed to send disconnect request", error);
                    }
                });
            } catch (RemoteServerStoppedException r) {
                return true;
            }
            catch (Exception ex) { }

            BusProvider.get().fire(new ConnectionStatusEvent(getHost(), getPort(), ConnectionStatus.NOT_CONNECTED, false, true, uuid));
            return true;
        }
        return false;
    }

    @Override
    public void onConnectionStatusChange(ConnectionStatusEvent evt) {
        Log.d(LOG_TAG, "On Connection Status Change : " + evt.getStatus().toString());
        // The previous status is kept so that a drop from CONNECTED can start a reconnect, unless
        // the event suppresses it.
        ConnectionStatus prevStatus = connectionStatus;
        connectionStatus = evt.getStatus();

        if (connectionStatus == ConnectionStatus.NOT_CONNECTED) {
            // Only a server-sourced disconnect clears minionServer; otherwise remote routing stays
            // in place for later sends.
            if (evt.isFromServer()) {
                minionServer = null;
            }

            if (prevStatus == ConnectionStatus.CONNECTED && !evt.suppressReconnect()) {
                gateway.startReconnect();
            }
        }

        // Every status event, whatever its value, ends by firing an icon update.
        BusProvider.get().fire(GatewayIconUpdateEvent.get());
    }

    public String getHost() {
        return hostAddress;
    }

    public Integer getPort() {
        return port;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setPort(int port) { this.port = port; }

    public void setHostAddress(String address) { hostAddress = address; }

    @Override
    public void onReceiveData(byte[] data) throws Exception {
        gateway.onReceiveData(data, this);
    }

    public void setPassword(String pass) {
        password = pass;
        // Changing credentials while connected disconnects, so the new values take effect on the
        // next connect; HTTPConnection sets basic auth only in connect.
        if (getConnectionStatus() == ConnectionStatus.CONNECTED) {
            disconnect();
        }
    }

    public void setUsername(String username) {
        this.username = username;
        if (getConnectionStatus() == ConnectionStatus.CONNECTED) {
            disconnect();
        }
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() { return password; }

    public SendStatus trySendData(Object dataObject) {
        // Returns UNAVAILABLE when no remote server is in use, telling the caller to send locally;
        // otherwise WAITING once the request is issued or when the data is null, or null when the
        // remote server has stopped. Failures are reported by a FAILURE SendStatusEvent, not by
        // the return value.
        if (minionServer != null) {
            try {
                if (dataObject == null) {
                    return SendStatus.WAITING;
                } else {
                    minionServer.sendData(this, dataObject, new AsyncHttpResponseHandler() {
                        @Override
                        public void onFailure(Throwable error, String content) {
                            Log.e(LOG_TAG, "Failure sending command to remote server", error);
                            BusProvider.get().fire(new SendStatusEvent(getHost(), getPort(), SendStatus.FAILURE));
                        }
                    });
                }
            } catch (RemoteServerStoppedException r) {
                return null;
            }
            catch (Exception ex) {
                // A synchronous failure fires FAILURE yet still returns WAITING below.
                BusProvider.get().fire(new SendStatusEvent(getHost(), getPort(), SendStatus.FAILURE));
            }
            return SendStatus.WAITING;
        }
        else {
            return SendStatus.UNAVAILABLE;
        }
    }

    public void finishConnecting() {
        // Any status but CONNECTED, including CONNECTING and UNAVAILABLE, becomes NOT_CONNECTED,
        // and no event is fired.
        if (connectionStatus != ConnectionStatus.CONNECTED) {
            connectionStatus = ConnectionStatus.NOT_CONNECTED;
        }
    }
}

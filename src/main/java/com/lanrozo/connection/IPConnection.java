/*
 * Chooses the socket type for a gateway: TCP, or UDP when the gateway's networkProtocol is 1.
 */
package com.lanrozo.connection;

import android.util.Log;

import com.lanrozo.gateways.Gateway;

public abstract class IPConnection extends Connection {
    private static final String LOG_TAG = IPConnection.class.getSimpleName();

    public static IPConnection createConnection(String ipAddress, int port, Gateway gate) {
        // A null address, or an exception such as one from a null gate, returns null. With
        // protocol 1, an address ending in 255 gets a broadcast UDP socket bound to the port.
        if (ipAddress != null) {
            try {
                int networkProtocol = gate.networkProtocol;
                if (ipAddress.endsWith("255") && networkProtocol == 1) {
                    return new UDPConnection(ipAddress, port, gate, true);
                } else if (networkProtocol == 1) {
                    return new UDPConnection(ipAddress, port, gate, false);
                } else {
                    return new TCPConnection(ipAddress, port, gate);
                }
            } catch (Exception ex) {
                Log.e(LOG_TAG, "Something bad happened :(", ex);
            }
        }
        return null;
    }

    protected IPConnection (String address, int port, Gateway gate) {
        super(address, port, gate);
    }

}

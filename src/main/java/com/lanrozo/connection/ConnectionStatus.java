/*
 * Connection states; UNAVAILABLE from the base connect means connect locally.
 */
package com.lanrozo.connection;

public enum ConnectionStatus {
    CONNECTED, CONNECTING, NOT_CONNECTED, UNAVAILABLE
}

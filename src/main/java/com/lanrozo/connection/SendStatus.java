/*
 * Send outcomes; UNAVAILABLE from trySendData means send locally.
 */
package com.lanrozo.connection;

public enum SendStatus {
    SUCCESS, FAILURE, UNAVAILABLE, WAITING
}

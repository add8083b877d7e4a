/*
 * Base for listeners that pass raw bytes received on a Connection back to it, with a stop flag
 * that subclasses can read to pause their work. stop() and resume() only flip that flag.
 */
package com.lanrozo.feedbacks;

import android.util.Log;

import com.lanrozo.connection.Connection;

public abstract class ConnectionListener {

    private static final String LOG_TAG = "CONN_LIST";
    
    protected final Connection connection;
    protected Boolean stop;

    ConnectionListener(Connection conn) {
        this.connection = conn;
        this.stop = false;
    }

    public void stop() {
        this.stop = true;
    }

    public void resume() {
        this.stop = false;
    }

    /**
     * Any exception from the connection's handler is logged as a warning and swallowed, so a bad
     * feedback never reaches the caller.
     */
    public void sendReceivedBytes(byte[] bytes)  {
        try {
            connection.onReceiveData(bytes);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Feedback was not processed correctly", e);
        }
    }
}

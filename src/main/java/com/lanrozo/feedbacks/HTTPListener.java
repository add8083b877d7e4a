/*
 * Adapts an HTTP connection to the feedback listener chain through a single response handler,
 * built once and returned by getHTTPHandler for the code that issues the request. Its callbacks
 * report the send result on the event bus and forward a non-empty response body, as bytes, to
 * sendReceivedBytes from ConnectionListener.
 */
package com.lanrozo.feedbacks;

import android.util.Log;

import com.lanrozo.connection.Connection;
import com.lanrozo.connection.SendStatus;
import com.lanrozo.event.BusProvider;
import com.lanrozo.event.SendStatusEvent;
import com.loopj.android.http.AsyncHttpResponseHandler;

public class HTTPListener extends ConnectionListener {

    protected static final String LOG_TAG = "HTTP_LISTEN";

    private final AsyncHttpResponseHandler handler;

    public HTTPListener(Connection conn) {
        super(conn);
        handler = new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                Log.v(LOG_TAG, "Started HTTP command");
            };

            @Override
            public void onFinish() {
            };

            @Override
            public void onFailure(Throwable error) {
                // Both failure and success fire a SendStatusEvent keyed by the connection's host
                // and port, so subscribers can tell which connection the result belongs to.
                BusProvider.get().fire(new SendStatusEvent(conn.getHost(), conn.getPort(), SendStatus.FAILURE));
                Log.v(LOG_TAG, "FAILED TO SEND HTTP REQUEST");
            }

            @Override
            public void onSuccess(String content) {
                BusProvider.get().fire(new SendStatusEvent(conn.getHost(), conn.getPort(), SendStatus.SUCCESS));
                // A null or empty body still counts as a successful send but produces no feedback;
                // getBytes encodes the body with the platform default charset.
                if (content != null && !"".equals(content)) {
                    Log.v(LOG_TAG, "Received Response" + content);
                    sendReceivedBytes(content.getBytes());
                }
                else {
                    Log.v(LOG_TAG, "No Response Received");
                }
            }

        };
    }

    public AsyncHttpResponseHandler getHTTPHandler() {
        return handler;
    }

}

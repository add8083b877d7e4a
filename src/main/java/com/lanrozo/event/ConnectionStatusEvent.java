package com.lanrozo.event;

import com.lanrozo.connection.ConnectionStatus;

import java.util.UUID;

/**
 * This event is fired by Connection Threads and listened to by objects that are interested in connection events
 */
public class ConnectionStatusEvent extends BaseConnectionEvent<ConnectionStatusEvent.Handler>
{
    public static final String TYPE = ConnectionStatusEvent.class.getSimpleName();

    public static interface Handler extends BaseConnectionEvent.Handler {
    	void onConnectionStatusChange(ConnectionStatusEvent evt);
    }
    
    @Override
    public String getType()
    {
        return TYPE;
    }

    private ConnectionStatus status;
    private boolean fromServer;
    private boolean suppressReconnect;

    /**
     * The event carries no UUID, so handlers are matched by host and port, and reconnecting is not
     * suppressed.
     */
    public ConnectionStatusEvent(String host, int port, ConnectionStatus status, boolean fromServer)
    {
    	this(host,port,status,fromServer,false, null);
    }
    
    /**
     * Constructor for Connection Status Event
     * @param host
     * @param port
     * @param status
     * @param fromServer
     * @param suppressReconnect - A true value means that if this is for an outgoing connection the connection will not reconnect in the background
     * @param uuid - If the event is being dispatched from an object with a local UUID provide that UUID here.
     */
    public ConnectionStatusEvent(String host, int port, ConnectionStatus status, boolean fromServer, boolean suppressReconnect, UUID uuid)
    {
        super(host, port, uuid);
        this.status = status;
        this.fromServer = fromServer;
        this.suppressReconnect = suppressReconnect;
    }

    public ConnectionStatus getStatus()
    {
        return status;
    }

    @Override
    public void dispatch(ConnectionStatusEvent.Handler handler)
    {
        if (status != null && isForThisHandler(handler))
            handler.onConnectionStatusChange(this);
    }
    
    public boolean isFromServer()
    {
    	return fromServer;
    }
	
    /**
     * This method will tell you if the connection should try to reconnect automatically.
     * @return - A true value means you shouldn't reconnect.
     */
    public boolean suppressReconnect()
    {
    	return suppressReconnect;
    }
}

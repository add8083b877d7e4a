package com.lanrozo.event;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Event fired to notify the message handlers of data received from a remote connection.
 */
public class ReceivedDataEvent extends BaseConnectionEvent<ReceivedDataEvent.Handler>
{
    public static final String TYPE = ReceivedDataEvent.class.getSimpleName();

    public static interface Handler extends BaseConnectionEvent.Handler
    {
        void onReceiveData(byte[] data) throws Exception;
    }

    /**
     * The actual byte array that has been received
     */
    private byte[] data;

    /**
     * Default constructor
     */
    public ReceivedDataEvent()
    {
    	super(null, null);
        this.data = null;
    }

    /**
     * Constructor with parameters
     * 
     * @param host
     * @param port
     * @param data
     */
    public ReceivedDataEvent(String host, Integer port, byte[] data)
    {
        super(host, port);
        this.data = data;
    }

    @Override
    public String getType()
    {
        return TYPE;
    }

    @Override
    public void dispatch(ReceivedDataEvent.Handler handler)
    {
        // Host and port must both be equal. UUIDs are not consulted.
        if (data != null && handler != null && getHost() != null && getHost().equals(handler.getHost()) && 
        		getPort() != null && getPort().equals(handler.getPort()))
        {
            try
            {
                handler.onReceiveData(data);
            }
            catch (Exception e)
            {
                Logger.getLogger(ReceivedDataEvent.class.getName()).log(Level.WARNING, "Handler failed to process received data from " + getHost() + ":" + getPort(), e);
            }
        }
    }

}

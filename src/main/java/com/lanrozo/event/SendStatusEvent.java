package com.lanrozo.event;

import com.lanrozo.connection.SendStatus;

/**
 * An event to notify the subscriber of the ability, or inability, to send data to
 * a connected entity located at  a specific host and port
 */
public class SendStatusEvent extends BaseConnectionEvent<SendStatusEvent.Handler>
{
    public static final String TYPE = SendStatusEvent.class.getSimpleName();

    public static interface Handler extends BaseConnectionEvent.Handler
    {
        void onSendStatus(SendStatusEvent evt);
    }

    private SendStatus status;

    /**
     * default no-arg constructor
     */
    public SendStatusEvent()
    {
    	super(null, null);
        status = null;
    }

    /**
     * constructor with parameters
     * 
     * @param host
     * @param port
     * @param status
     */
    public SendStatusEvent(String host, Integer port, SendStatus status)
    {
        super(host, port);
        this.status = status;
    }

    @Override
    public String getType()
    {
        return TYPE;
    }

    public SendStatus getStatus()
    {
        return status;
    }

    @Override
    public void dispatch(SendStatusEvent.Handler handler)
    {
        // Matches handlers by UUID, or by host and port, through isForThisHandler.
        if (status != null && isForThisHandler(handler))
            handler.onSendStatus(this);
    }

}

package com.lanrozo.event;

import java.util.UUID;

/**
 * This abstract class represents events that are based on a connection talking to a specific Host.
 * In lieu of a Host it will use the UUID of the connection
 */
public abstract class BaseConnectionEvent<H> implements Event<H>
{

    /**
     * Connection handlers identify themselves to the events by host, port and UUID.
     */
    public static interface Handler
    {
        String getHost();

        Integer getPort();
        
        UUID getUUID();
    }

    private String host;
    private Integer port;    
    private UUID uuid;

    protected BaseConnectionEvent(String host, Integer port)
    {
        this(host, port, null);
    }
    
    /**
     * Create A base connection event
     * 
     * @param host
     * @param port
     * @param uuid - This must be non-null when the object that is dispatching the event has a local UUID, but no Address or port
     */
    protected BaseConnectionEvent(String host, Integer port, UUID uuid)
    {
        this.host = host;
        this.port = port;
        this.uuid = uuid;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public Integer getPort()
    {
        return port;
    }

    public void setPort(Integer port)
    {
        this.port = port;
    }

    /**
     * A non-null event UUID is the only thing compared. Without one, a handler with a null host
     * receives every event. Otherwise host must be equal, and port must be equal, with a null port
     * matching only a null port.
     */
    protected boolean isForThisHandler(Handler handler)
    {
    	boolean equal = true;
    	if(uuid != null)
    	{
    		equal = uuid.equals(handler.getUUID());
    	}
    	else if(handler.getHost() != null)
    	{
	        if ((host == null && handler.getHost() != null) || !host.equals(handler.getHost()))
	        {
	            equal = false;
	        }
	        else if (port == null ? handler.getPort() != null : !port.equals(handler.getPort()))
	        {
	            equal = false;
	        }
    	}
        return equal;
    }

    /**
     * Only the exact class, host and port count; UUID and payload are ignored, so a newer status
     * for the same host and port cancels an older one.
     */
    @Override
    public boolean cancelEvent(Event<?> obj)
    {
        boolean equal = true;
        if (this == obj)
        {
            return true;
        }
        else if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        BaseConnectionEvent<?> other = (BaseConnectionEvent<?>) obj;
        if (host == null ? other.host != null : !host.equals(other.host))
        {
            equal = false;
        }
        else if (port == null ? other.port != null : !port.equals(other.port))
        {
            equal = false;
        }

        return equal;
    }

}

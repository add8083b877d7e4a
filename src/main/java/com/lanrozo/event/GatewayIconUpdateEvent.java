package com.lanrozo.event;

/**
 * This event is fired when we want to update the icon in the Action Bar
 */
public class GatewayIconUpdateEvent extends BaseEvent<GatewayIconUpdateEvent.Handler>
{
    
	public static final String TYPE = GatewayIconUpdateEvent.class.getSimpleName();
    /**
     * A single shared instance. Because events of the same class cancel each other, firing it
     * again supersedes any pending copy.
     */
    private static GatewayIconUpdateEvent EVT = new GatewayIconUpdateEvent();

    /**
     * Public static method to return the static event object
     * @return
     */
    public static GatewayIconUpdateEvent get()
    {
        return EVT;
    }
        
    public static interface Handler
    {
    	void updateGatewayIcon(final GatewayIconUpdateEvent evt);
    }
    
    @Override
	public String getType() {
		// Returns the same value as TYPE, which is the key handlers must register under.
		return GatewayIconUpdateEvent.class.getSimpleName();
	}
    
    @Override
	public void dispatch(Handler handler) {
    	handler.updateGatewayIcon(this);
	}
}

package com.lanrozo.event;

/**
 * This event is the method used when we periodically want to clean the 
 * event bus of finished scheduled events
 */
class CleanBusEvent implements Event<CleanBusEvent.Handler>
{
	private static final String TYPE = CleanBusEvent.class.getSimpleName();
	
	interface Handler
	{
		void clean(CleanBusEvent evt);
	}
	
	@Override
	public String getType()
	{
		return TYPE;
	}

	/**
	 * Any CleanBusEvent, or subclass, is cancelled by another; null is not.
	 */
	@Override
	public boolean cancelEvent(Event<?> obj)
    {
        return this.getClass().isInstance(obj);
    }

	@Override
    public void dispatch(Handler handler)
    {
        handler.clean(this);
    }

}

/*
 * Tells subscribers to fetch their messages from the server: dispatch calls getMessages, and
 * events of exactly this class cancel one another.
 */
package com.lanrozo.event;

/**
 * This event says get your messages from the server
 */
public class GetMessagesFromServer implements Event<GetMessagesFromServer.Handler>
{    
	
	public static final String TYPE = GetMessagesFromServer.class.getSimpleName();

    public static interface Handler
    {
    	void getMessages(final GetMessagesFromServer evt);
    }
    
    @Override
	public String getType() {
		return TYPE;
	}
    
    @Override
	public void dispatch(Handler handler) {
    	handler.getMessages(this);
	}
    
    @Override
	public boolean cancelEvent(Event<?> obj)
    {
		// Requires an exact class match, so a subclass instance is not cancelled; null gives
		// false.
		return obj == null || getClass() != obj.getClass() ? false : true;
	}
}

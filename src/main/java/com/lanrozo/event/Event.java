package com.lanrozo.event;

/**
 * Each implementation declares its own dispatch method, because the bus looks it up reflectively
 * on the event's concrete class.
 */
public interface Event<H>
{

    /**
     * At a minimum each event must implement the Cancel Event method 
     * @param obj
     * @return
     */
	boolean cancelEvent(Event<?> obj);

    /**
     * This method determines which handler method the event should call
     * @param handler
     */
	void dispatch(H handler);
	
	/**
	 * This method should return the String name of the event so that it can
	 * be used as identification of the event in the Handlers Map
	 * @return
	 */
	String getType();

}

package com.lanrozo.event;

/**
 * Base event object that implements the cancel method. This is an abstract class
 * We will likely want to use interfaces and then just have groups of related classes
 * implement these interfaces and the dispatch methods.
 */
public abstract class BaseEvent<H> implements Event<H>
{
	/**
	 * Events of the same type will cancel each other
	 */
    @Override
    public boolean cancelEvent(Event<?> obj)
    {
        return obj != null && this.getClass().equals(obj.getClass());
    }


}

package com.lanrozo.event;

import com.lanrozo.GlobalApplication;

/**
 * Bus provider that will create the event bus if necessary and return it
 *
 */
public class BusProvider
{
    /**
     * Created on the first call to get() and shared from then on.
     */
    private static EventBus SINGLETON;

    private BusProvider()
    {
        // No instances.
    }

    /**
     * Get the singleton instance of the bus
     * @return
     */
    public static synchronized EventBus get()
    {
        if (SINGLETON == null)
        {
            // The bus starts its loop and its clean cycle as soon as it is built.
            SINGLETON = new EventBus(GlobalApplication.executorService);
        }
        return SINGLETON;
    }

}

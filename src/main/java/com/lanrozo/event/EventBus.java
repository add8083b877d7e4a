/*
 * Runs a publish/subscribe bus. fire schedules each event on the executor, and the scheduled task
 * later appends it to a blocking queue. The call loop, which start submits to the same executor,
 * takes each queued event and passes it to every live handler registered under the event's type.
 * Handlers are held weakly and reached reflectively through the event's own dispatch method.
 * Pending work lives in both the queue and the map of scheduled futures, so the cancel methods
 * search both. A CleanBusEvent that the bus handles itself re-fires every CLEAN_INTERVAL seconds
 * to prune finished futures from that map.
 */
package com.lanrozo.event;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A simple event bus model that allows publish/subscribe-style communication
 * between listeners with the calling object. Handlers are registered per event
 * type and held by weak references; events are delivered by reflectively
 * invoking the event's dispatch method with the handler.
 */
public class EventBus implements Callable<Integer>, CleanBusEvent.Handler
{

    /*
     * =======================================================================
     * == STATIC FIELDS ======================================================
     * =======================================================================
     */
	
	private static final String LOG_TAG = EventBus.class.getSimpleName();
	/**
	 * Delay in seconds between clean passes; fire turns it into 120 * 1000 = 120000 ms.
	 */
	private static double CLEAN_INTERVAL = 120;

    /*
     * =======================================================================
     * == PRIVATE FIELDS =====================================================
     * =======================================================================
     */
    ScheduledExecutorService executor;
    /**
     * Future of the call loop, used by stop to wait for it or interrupt it.
     */
    Future<?> loopingThread;

    /**
     * Maps an event type string to the handlers registered for it; weak references let handler
     * objects be collected without unregistering, and handleEvent prunes the dead ones.
     */
    Map<String, Set<WeakReference<Object>>> eventHandlers = new ConcurrentHashMap<String, Set<WeakReference<Object>>>();
    /**
     * Holds each scheduled AddToQueue task and its future, so that pending events can be
     * cancelled; entries stay after the task runs until doClean removes done or cancelled futures.
     * Keys match by identity.
     */
    Map<AddToQueue, ScheduledFuture<?>> scheduledEvents = new ConcurrentHashMap<AddToQueue, ScheduledFuture<?>>();
    /**
     * Starts true so that the constructor's call to start launches the loop; start and call both
     * read it.
     */
    private boolean stop = true;
    /**
     * Checked by call before each take; resume clears it under pauseLock and wakes the waiting
     * loop.
     */
    private Boolean pause = false;
    private final Object pauseLock = new Object();

    /**
     * Events whose delay has elapsed, waiting in arrival order for the loop.
     */
    BlockingQueue<Event<?>> eventQueue = new LinkedBlockingQueue<Event<?>>();

    /*
     * =======================================================================
     * == CONSTUCTORS & INIT() ===============================================
     * =======================================================================
     */

    public EventBus(ScheduledExecutorService executorService)
    {
        executor = executorService;
        // Registering before start means the first clean event, fired by start, already has this
        // bus as its handler.
        register(this, new CleanBusEvent().getType());
        start();
    }

    public void start()
    {
        // Only launches when stopped, so repeated start calls do not submit a second loop or a
        // second clean cycle.
        if (stop)
        {
            stop = false;
            loopingThread = executor.submit(this);
            // Starts the periodic clean; clean re-fires the same event after each run.
            fire(new CleanBusEvent(), CLEAN_INTERVAL);
        }
    }
    
    public void pause()
    {
    	pause = true;
    }
    
    public void resume()
    {
    	synchronized(pauseLock)
    	{
    		pause = false;
    		pauseLock.notifyAll();
    	}
    }

    /**
     * Sets the flag the loop checks, then waits up to 100 ms for the loop to return. A loop
     * blocked in take does not recheck the flag, so on timeout the future is cancelled with
     * interruption, which makes take throw and call return 1.
     */
    public void stop()
    {
        stop = true;
        try
        {
            loopingThread.get(100, TimeUnit.MILLISECONDS);
        }
        catch (Exception e)
        {
            if (! loopingThread.isDone())
            {
                loopingThread.cancel(true);
            }
        }

    }

    /**
     * Synchronized so that two callers registering the first handlers of the same type do not each
     * build a set and overwrite one another. Since WeakReference uses identity equality,
     * registering one object twice for a type adds two entries, and handleEvent then visits it
     * twice.
     */
    public synchronized boolean register(Object object, String type)
    {
        Set<WeakReference<Object>> handlersForType = eventHandlers.get(type);
        if (handlersForType == null)
        {
            handlersForType = Collections.newSetFromMap(new ConcurrentHashMap<WeakReference<Object>, Boolean>());
        }
        handlersForType.add(new WeakReference<Object>(object));
        Log.d(LOG_TAG, "Adding to Map of Handlers");
        eventHandlers.put(type, handlersForType);
        return true;
    }
    
    public boolean unregister(Object obj, String type)
    {
        Set<WeakReference<Object>> handlersForType = eventHandlers.get(type);
        if (handlersForType == null)
        {
            return false;
        }
        // WeakReference has identity equality, so match on the referent
        boolean removed = false;
        Iterator<WeakReference<Object>> iter = handlersForType.iterator();
        while (iter.hasNext())
        {
            // Removes every entry for this object, including duplicates from repeated register
            // calls; references already cleared are left for handleEvent to prune.
            if (iter.next().get() == obj)
            {
                iter.remove();
                removed = true;
            }
        }
        return removed;
    }

    /*
     * =======================================================================
     * == EVENT BUS METHODS ==================================================
     * =======================================================================
     */

    public boolean fire(Event<?> evt)
    {
        return fire(evt, 0.0);
    }

    /**
     * The delay is truncated to whole milliseconds, e.g. 0.0015 s gives 1.5 ms and so a delay of 1
     * ms; an interval of 0 queues the event as soon as the executor runs the task.
     */
    public boolean fire(Event<?> evt, double intervalInSeconds)
    {
        Log.d(LOG_TAG, "Firing Event : " + evt.getType() + " to execute in "
                + (Double.valueOf(intervalInSeconds*1000.0).longValue() + " milliseconds"));
        
        boolean success = true;
        try
        {
            AddToQueue addToQueue = new AddToQueue(eventQueue, evt);
            ScheduledFuture<?> future = executor.schedule(addToQueue, Double.valueOf(intervalInSeconds*1000.0).longValue(), TimeUnit.MILLISECONDS);
            // Recorded so the cancel methods can stop the task before it queues its event.
            scheduledEvents.put(addToQueue, future);
            success = true;
        }
        catch (RejectedExecutionException ex)
        {
        	Log.e(LOG_TAG, "Something went terribly wrong", ex);
            success = false;
        }
        return success;
    }
    
    /**
     * Cancelling first matters, because a new event fired first could itself be matched and
     * removed.
     */
    public void cancelAndFireEvent(Event<?> evt)
    {
    	cancelEvents(evt);
    	fire(evt);
    }
    
    /**
     * The given event's cancelEvent decides each match and is applied to every queued and every
     * scheduled event. Queued matches are removed outright, and scheduled ones have their futures
     * cancelled so that doClean then drops them from the map.
     */
    public synchronized void cancelEvents(Event<?> evt)
    {
        Iterator<Event<?>> iter = eventQueue.iterator();
        while (iter.hasNext())
        {
            if (evt.cancelEvent(iter.next()))
            {
                iter.remove();
            }
        }

        Iterator<Map.Entry<AddToQueue, ScheduledFuture<?>>> scheduledIter = scheduledEvents.entrySet().iterator();
        while (scheduledIter.hasNext())
        {
        	try{
	            Map.Entry<AddToQueue, ScheduledFuture<?>> entry = scheduledIter.next();
	            ScheduledFuture<?> future = entry.getValue();
	            if (evt.cancelEvent(entry.getKey().event))
	            {
	                Log.d(LOG_TAG, "Remove event " + evt.getType());
	                future.cancel(true);
	            }
        	}catch(ConcurrentModificationException e)
        	{
        		e.printStackTrace();
        		break;
        	}
        }
        doClean();
    }

    /**
     * Makes the same two passes as cancelEvents, but matches on equal getType strings instead of
     * cancelEvent.
     */
    public synchronized void cancelEventsOfType(String type)
    {
        Iterator<Event<?>> iter = eventQueue.iterator();
        while (iter.hasNext())
        {
        	if (type.equals(iter.next().getType()))
        	{
        		iter.remove();
        	}
        }
        
        Iterator<Map.Entry<AddToQueue, ScheduledFuture<?>>> scheduledIter = scheduledEvents.entrySet().iterator();
        while (scheduledIter.hasNext())
        {
            Map.Entry<AddToQueue, ScheduledFuture<?>> entry = scheduledIter.next();
            ScheduledFuture<?> future = entry.getValue();
            if (type.equals(entry.getKey().event.getType()))
            {
                future.cancel(true);
            }
        }
        doClean();
    }

    /*
     * =======================================================================
     * == MESSAGE BROKER EVENT METHODS =======================================
     * =======================================================================
     */

    public boolean handleEvent(Event<?> evt)
    {
        String type = evt.getType();
        Log.d(LOG_TAG, "Received Event Message : " + type);

        // Events of a type with no registered handlers are taken from the queue and dropped.
        Set<WeakReference<Object>> setOfHandlers = eventHandlers.get(type);
        if (setOfHandlers != null)
        {
            Iterator<WeakReference<Object>> iter = setOfHandlers.iterator();
            while(iter.hasNext())
            {
                WeakReference<Object> ref = iter.next();
                Object eventHandler = ref.get();
                // The referent was collected, so its entry is pruned here.
                if (eventHandler == null)
                {
                    iter.remove();
                    continue;
                }
                // Only methods declared on the event's own class are searched, so a dispatch
                // inherited from a superclass is not found.
                Method[] methods = evt.getClass().getDeclaredMethods();
                for (Method method : methods)
                {
                    if (method.getName().equals("dispatch"))
                    {
                        if (method.getParameterTypes().length != 1)
                        {
                            throw new IllegalArgumentException(
                                    "Event dispatch methods must contain one and only one parameter");
                        }
                        try
                        {
                            Long start = System.currentTimeMillis();
                            // Casting to the dispatch parameter type throws ClassCastException for
                            // a handler of another type; that is caught below and logged, and the
                            // search moves on to the next dispatch method.
                            method.invoke(evt, method.getParameterTypes()[0].cast(eventHandler));
                            Long end = System.currentTimeMillis();
                            Log.v(LOG_TAG, "Took " + String.valueOf(end - start) + " ms to execute event handler");
                            // Stops after the first dispatch that succeeds, so each handler entry
                            // is invoked at most once per event.
                            break;
                        }
                        catch (Exception e)
                        {
                            Log.e(LOG_TAG,
                                    "Something went wrong tyring to dispatch event : " + evt.getClass().getName(), e);
                        }
                    }
                }
            }
        }
        return false;
    }
    
    public void doClean()
    {
        try{
		    Iterator<Map.Entry<AddToQueue, ScheduledFuture<?>>> scheduledIter = scheduledEvents.entrySet().iterator();
		    while (scheduledIter.hasNext())
		    {
		        Map.Entry<AddToQueue, ScheduledFuture<?>> entry = scheduledIter.next();
		        ScheduledFuture<?> future = entry.getValue();
		        // Removes entries whose task has run or was cancelled; pending ones stay so they
		        // remain cancellable.
		        if (future.isCancelled() || future.isDone())
		        {
		        	scheduledIter.remove();
		        }
		    }
        }catch(Exception e)
        {
        	e.printStackTrace();
        }
    }

    @Override
	public void clean(CleanBusEvent evt) {
		doClean();
		// Re-fires the same event so that cleaning repeats every CLEAN_INTERVAL seconds for as
		// long as the executor accepts tasks.
		fire(evt, CLEAN_INTERVAL);
		
	}

    /*
     * =======================================================================
     * == EVENT BUS LOOP & CALLABLE METHOD ===================================
     * =======================================================================
     */

    @Override
    public Integer call()
    {
        Thread.currentThread().setName("Main Event Bus : Looper");
        try
        {
            while (!stop)
            {
            	// Pause is only checked between events, so an event already being delivered, or
            	// one a blocked take is waiting for, is still handled; the inner loop keeps
            	// waiting if it wakes while pause is still set.
            	if(pause)
            	{
            		synchronized(pauseLock)
            		{
            			while (pause)
            			{
            				pauseLock.wait();
            			}
            		}
            	}
                // Blocks until a scheduled task adds an event.
                handleEvent(eventQueue.take());
            }
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            // Interruption, as from stop cancelling the future, ends the loop with 1; a normal
            // exit on the stop flag returns 0.
            return 1;
        }
        return 0;
    }

    /*
     * =======================================================================
     * == NESTED CLASSES =====================================================
     * =======================================================================
     */
    private static class AddToQueue implements Runnable
    {
        /**
         * Runs on the executor after the fire delay and moves its event into the bus queue; the
         * cancel methods also read event to match pending work.
         */
        Queue<Event<?>> queue;
        Event<?> event;
        
        AddToQueue(Queue<Event<?>> q, Event<?> e)
        {
            queue = q;
            event = e;
        }
        
        public void run()
        {
            queue.add(event);
        }
    }

}

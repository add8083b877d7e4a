package com.lanrozo.event;

/**
 * Event fired to indicate the discovery service should stop searching for new
 * connections
 */
public class StopConnecting extends BaseEvent<StopConnecting.Handler>
{
    private static final String TYPE = StopConnecting.class.getSimpleName();

    public static interface Handler
    {
        void onStopConnecting(StopConnecting evt);
    }

    @Override
    public String getType()
    {
        return TYPE;
    }

    @Override
    public void dispatch(Handler handler)
    {
        handler.onStopConnecting(this);
    }

}

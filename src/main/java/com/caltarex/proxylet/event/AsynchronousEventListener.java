package com.caltarex.proxylet.event;

/**
 * This interface defines a listener to catch asynchronous events.
 */
public interface AsynchronousEventListener {

    /**
     * <P>
     * This method is called when an asynchronous event occurs.
     * </P>
     * 
     * @param data
     *            The data linked to the event. May be null.
     * @param type
     *            The type of event. May be useful if you create multiple
     *            asynchronous events.
     */
    public abstract void asynchronousEvent(Object data, int type);
}

package com.caltarex.proxylet.event;

import alcatel.tess.hometop.gateways.tracer.Tracer;
import alcatel.tess.hometop.gateways.tracer.TracerManager;

/**
 * This class allows an proxylet to receives an asynchronous event. There is no
 * order preservation.
 */
public class AsynchronousEvent {

    /**
     * <p>
     * This class has the parameters of an asynchronous event.
     * </p>
     */
    private AsynchronousEventListener listener = null;

    private Object data = null;

    private int type = -1;

    /**
     * Set by AsynchronousEventScheduler.schedule to the scheduling thread's tracer.
     */
    protected Tracer tracer;

    /**
     * <P>
     * Constructor of an asynchronous event.
     * </P>
     * 
     * @param listener
     *            The listener to be called back.
     * @param data
     *            Some data linked to this event.
     * @param eventType
     *            The type of event (useful if you create multiple asynchronous
     *            events).
     */
    public AsynchronousEvent(AsynchronousEventListener listener, Object data, int eventType) {
        this.listener = listener;
        this.data = data;
        this.type = eventType;
    }

    /**
     * <P>
     * Gets the listener (may be useful if you create multiple asynchronous
     * events).
     * </P>
     * 
     * @return The listener.
     */
    public AsynchronousEventListener getListener() {
        return listener;
    }

    /**
     * <P>
     * Gets the data (may be useful if you create multiple asynchronous events).
     * </P>
     * 
     * @return The data.
     */
    public Object getData() {
        return data;
    }

    /**
     * <P>
     * Gets the type of the event (may be useful if you create multiple
     * asynchronous events).
     * </P>
     * 
     * @return The type. Can be -1 if none has been specified.
     */
    public int getType() {
        return type;
    }

    /**
     * Runs on a scheduler reader thread. The scheduling thread's tracer is installed first so the
     * listener logs through it. Exceptions propagate to the reader, which logs them.
     */
    public void execute() {
        // set the thread tracer before calling the listener.
        TracerManager.setThreadTracer(tracer);
        // Several readers take from one queue, so listeners for different events may run in any
        // order or at the same time.
        listener.asynchronousEvent(data, type);
    }
}
